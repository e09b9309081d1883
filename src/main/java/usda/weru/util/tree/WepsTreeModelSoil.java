package usda.weru.util.tree;

import de.schlichtherle.truezip.file.TFile;

import java.awt.Cursor;
import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileFilter;
import java.util.LinkedList;
import java.util.List;

import javax.swing.tree.TreeNode;

import usda.weru.soil.SoilDatabase;
import usda.weru.util.About;
import usda.weru.util.ConfigData;
import usda.weru.util.wepsFileChooser2.WepsFileTypes2;
import usda.weru.weps.Weps;

/**
 * A class for building a tree model containing soil and related files. The
 * model contains nodes for containers of soil files as well as specific
 * files and directories. The model is filtered to display only soil 
 * files and directories. 
 */
public class WepsTreeModelSoil extends WepsTreeModel 
                             implements PropertyChangeListener, FileFilter
{
	
   private static final long serialVersionUID = 1L;

   /**
    * A list that is traversed when determining which dataabases to search
    * when reading a soil file name specification.
    */  //TODO who is using this? it is never filled
   private List<SoilDatabase> databases;

   /** The Sdm interface (web service). */
   WepsTreeNodeSoilSdm sdmNode;

   /** The csip polygon soil node. */
   WepsTreeNodeSoilCsip csipSoilNode;
   WepsTreeNodeFile       csipSoilCacheNode;
   /**
    * Read once here; only the value "1" shows the cached CSIP soils folder. Later changes of the
    * setting arrive through propertyChange.
    */
   boolean   csipSoilCacheNodeVisible = ConfigData.getDefault().getDataParsed("CD-soilShowCsipCacheDir").contentEquals("1");
   
   /** The Nrcs National Soil Database node. */
   WepsTreeNodeSoilMdb mdbNode;

   /** Constructs an instance of WepsTreeModelSoil and its child nodes. */
   public WepsTreeModelSoil(WepsTreeComboBox treeCombo, boolean useWaitCursor)
   {
      // Includes both the project node and the template node.
      this(treeCombo, true, true, useWaitCursor);
   }

   /** Constructs an instance of WepsTreeModelSoil and its child nodes. */
   public WepsTreeModelSoil(WepsTreeComboBox treeCombo, 
		                    boolean includeProjectNode, 
		                    boolean includeTemplateNode, boolean useWaitCursor) {
      super(treeCombo,includeProjectNode, includeTemplateNode, useWaitCursor);
      csipSoilNode = null;

      // With no running Weps instance, only the reduced tree is built and no listeners are
      // registered. With an instance but no run file data, nothing is built here.
      if (Weps.getInstance() == null) {
         build(true);
         setUseWaitCursor(true);
      }
      else {
         if (Weps.getInstance().getRunFileData() != null) {
            Weps.getInstance().getRunFileData()
                .addPropertyChangeListener("RFD-LatLong",this);
            // These config keys are delivered to propertyChange on this model.
            ConfigData.getDefault().addPropertyChangeListener("CD-WS-csip-Soil-polygonSize",this);
            ConfigData.getDefault().addPropertyChangeListener("CD-soilShowCsipCacheDir",this);
            build();
            setUseWaitCursor(true);
         }
      }
   }

   public void refresh() {
      build();
   }
   
   /** 
    * Builds a reduced tree that contains only the Soil Data Mart node
    * in addition to the nodes built by the base model.
    */ 
   public void build(boolean sweep) {
	  // Resets the database list to empty on every reduced build.
	  super.build(false);
      databases = new LinkedList<SoilDatabase>();
      sdmNode = new WepsTreeNodeSoilSdm();
      addNode(sdmNode);
   }

   /** Builds the tree nodes for soil files. */
   public void build() {
	   
	  super.build();

	  // Added only when the configured path exists and is a directory. A missing folder simply
	  // leaves the node out.
	  TFile localSoil = new TFile(ConfigData.getDefault().getDataParsed("CD-LocalSoilDBLocation"));
	  if (localSoil.exists() && localSoil.isDirectory()) {
		  WepsTreeNodeFile localSoilDbDir = new WepsTreeNodeFile(localSoil,this);
		  localSoilDbDir.setDisplayName("Local Soil Directory");
		  addNode(localSoilDbDir);
	  }
	  
      TFile sdf = new TFile(ConfigData.getDefault().getDataParsed("CD-soil database"));
      if (sdf.exists() && sdf.isDirectory()) {
         WepsTreeNodeFile soilDataFile = new WepsTreeNodeFile(sdf,this);
         soilDataFile.setDisplayName("Soil Data Folder");
         addNode(soilDataFile);
      }
      
      // The template node is skipped in NRCS mode even when it was requested.
      if (includeTemplateNode && !isNRCSMode) {
    	  addTemplateNode(new TFile(ConfigData.getDefault().getDataParsed("CD-soil database")));
       }
      
      databases = new LinkedList<SoilDatabase>();
      
      // The CSIP node is created once and reused by later builds, so its background listeners are
      // registered only once. Rebuilds just clear its children.
      if (csipSoilNode == null) {
          csipSoilNode = new WepsTreeNodeSoilCsip();
          csipSoilCacheNode = new WepsTreeNodeFileSoilCache(new TFile(About.getWepsCacheDir(),"Soils"),this);
          csipSoilNode.getBackgroundPropertyChangeObject().addPropertyChangeListener("PropCsipBgCatalogStarting",this);
          csipSoilNode.getBackgroundPropertyChangeObject().addPropertyChangeListener("PropCsipBgCatalogComplete",this);
          csipSoilNode.getBackgroundPropertyChangeObject().addPropertyChangeListener("PropCsipBgFillCacheCompleteExternal",this);
      }
      else {
    	  csipSoilNode.removeAllChildren();
      }
      
      addNode(csipSoilNode);
      // The cache node shares the CSIP lifetime but is shown only while the setting is on.
      if (csipSoilCacheNodeVisible)
    	  addNode(csipSoilCacheNode,"Cached CSIP Soils");
      
      sdmNode = new WepsTreeNodeSoilSdm();
      addNode(sdmNode);
     
      if (!isNRCSMode) {
	      // The baseline database node is skipped in NRCS mode or when the file is absent. In that
	      // case mdbNode is not reassigned.
	      TFile file = new TFile(ConfigData.getDefault().getDataParsed("CD-soil database"),"WEPS_baseline.mdb");
	      if (file.exists()) {
	    	  mdbNode = new WepsTreeNodeSoilMdb(file);
	    	  addNode(mdbNode);
	      }
      }

   }
   
   /**
    * Responds to background CSIP catalog events and to changes of the
    * cached CSIP soils visibility setting.
    */
   public void propertyChange(PropertyChangeEvent evt) {
	  // The base model handles the event first; dispatch then runs under this model's lock.
	  super.propertyChange(evt);
	  synchronized(this) {
	      String propertyName = evt.getPropertyName();
	      if (propertyName != null && propertyName.contentEquals("PropCsipBgCatalogStarting")) {
	           isLoading = true;
	           if (treeCombo != null) {
	        	   // If the wait cursor is already showing, the default cursor is saved instead.
	        	   // Restoring then never leaves the wait cursor on.
	        	   cursorSave = treeCombo.getCursor();
	        	   if (cursorSave == Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR))
	        		   cursorSave = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
	        	   treeCombo.setCursor( Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	           }
	           // Children are cleared and the node is kept closed while the catalog is loading.
	           csipSoilNode.removeAllChildren();
	           csipSoilNode.setTemporarilyClosed(true);
	           nodeStructureChanged(csipSoilNode);
	           if (csipSoilCacheNodeVisible)
		           nodeStructureChanged(csipSoilCacheNode);	           
		  }  
	      else if (propertyName != null && propertyName.contentEquals("PropCsipBgCatalogComplete")) {
	    	  // A null or non-Boolean value counts as false. Only a cache hit reopens the node and
	    	  // restores the cursor here; otherwise that waits for the fill-cache event.
	    	  boolean inCache = evt.getNewValue() instanceof Boolean?(Boolean)evt.getNewValue():false;
		 
	    	  if (inCache) {
	    		  csipSoilNode.setTemporarilyClosed(false);
	    		  if (treeCombo != null && cursorSave != null)
	    		      treeCombo.setCursor(cursorSave);
	    	  }
	    	  csipSoilNode.refreshChildren();
	          nodeStructureChanged(csipSoilNode);
	          isLoading = false;
	      }
	      else if (propertyName != null && propertyName.contentEquals("PropCsipBgFillCacheCompleteExternal")) { 	 
	    	  // The external cache fill is finished, so the CSIP node reopens and both CSIP nodes
	    	  // reload their contents.
	    	  csipSoilNode.setTemporarilyClosed(false);
	    	  csipSoilNode.refreshChildren();
	          nodeStructureChanged(csipSoilNode);
	          if (csipSoilCacheNodeVisible) {
	              csipSoilCacheNode.refreshChildren();
		          nodeStructureChanged(csipSoilCacheNode);
	          }
	          isLoading = false;
	          if (cursorSave != null)
	              treeCombo.setCursor(cursorSave);
	      }
	      else if (propertyName != null && propertyName.contentEquals("CD-soilShowCsipCacheDir")) {
	    	  // Re-reads the setting instead of using the event value, and acts only when
	    	  // visibility actually changes.
	    	  boolean visNew = ConfigData.getDefault().getDataParsed("CD-soilShowCsipCacheDir").contentEquals("1");
	    	  if (visNew != this.csipSoilCacheNodeVisible) {
	    		  this.csipSoilCacheNodeVisible = visNew;
	    		  if (csipSoilCacheNodeVisible) {
	    			  addNode(csipSoilCacheNode,"Cached CSIP Soils");
	    	          csipSoilCacheNode.refreshChildren();
	    	          nodeStructureChanged(csipSoilCacheNode );	    			  
	    		  } else {
	    			  removeNode(csipSoilCacheNode);
	    		  }
	    	  }	    	  
	      } 
	  }
   }
   
   /** Notifies of a structure change, retrying on the event queue if it fails. */
   public void nodeStructureChanged(final TreeNode node) {
	   // If notifying listeners throws, the same notification is reposted to the Swing event
	   // queue.
	   try {
	      super.nodeStructureChanged(node);
	   } catch (final Exception e) {
		   EventQueue.invokeLater(new Runnable() {
			public void run() {
				WepsTreeModelSoil.super.nodeStructureChanged(node);
			}
		   });
		  
	   }
	      
   }

   /**
    * Obtain a list of databases to search to resolve incomplete file 
    * specifications.
    * @return a list of databases to search to resolve incomplete file
    *         specifications.
    */
   public List<SoilDatabase> getDatabases() {
      return databases;
   }

   /**
    * Determine if a file is to be included in the tree.
    * @return true if a file is to be included in the tree, 
    *         false otherwise.
    */
   public boolean accept(File file) {
      // Directories are always accepted so subfolders can be browsed. File names match
      // case-insensitively after trimming.
      return file.isDirectory() || 
             file.getName().toLowerCase().trim().
             endsWith(WepsFileTypes2.Soil.getExtension());
   }
}
