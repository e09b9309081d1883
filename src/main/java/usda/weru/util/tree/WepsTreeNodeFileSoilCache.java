package usda.weru.util.tree;

import de.schlichtherle.truezip.file.TFile;

import java.io.FileFilter;
import java.io.IOException;
import java.util.Comparator;

import org.apache.commons.io.FileUtils;

import usda.weru.remoteDataAccess.csip.CsipInputControllerStatic;
import usda.weru.remoteDataAccess.csip.polygon.soil.CsipInputContSoilBgCache;
import usda.weru.remoteDataAccess.csip.polygon.soil.CsipInputContSoilCachingSupport;
import usda.weru.util.ConfigData;

/**
 * A tree node class for the Soil tree to represent the CSIP Catalog.
 * The advaantage of using this class for leaf nodes is it causes a copy
 * of the file to be created in the Project folder.
 * 
 */
public class WepsTreeNodeFileSoilCache extends WepsTreeNodeFile {
	
	private static final long serialVersionUID = 1L;

	CsipInputContSoilCachingSupport cacheSupport;
	CsipInputContSoilBgCache controller;

	/**
	 * Constructs a node with no parent and no children for a particular file.
	 */
	public WepsTreeNodeFileSoilCache(TFile file,FileFilter filter) {
		this(file, filter, null);
	}

	/** Constructs a node whose children begin as lazy loading placeholders. */
	public WepsTreeNodeFileSoilCache(TFile file, FileFilter filter, 
			                Comparator<TFile> comparator) {
		super(file, filter, comparator);
		// The shared soil controller must be the background-cache type or this cast fails.
		controller = (CsipInputContSoilBgCache)(Object)CsipInputControllerStatic.getSoilController();
		cacheSupport = controller.getCachingSupport();
	}

    public WepsTreeNodeFileSoilCache(WepsTreeNodeFile nodetoCopy, WepsTreeNodeFileSoilCache existingNode) {
    	// Shares the existing node's controller and caching support instead of looking them up
    	// again.
    	super(nodetoCopy.file, nodetoCopy.filter, nodetoCopy.comparator);
    	controller = existingNode.controller;
		cacheSupport = existingNode.cacheSupport;		
    }


	@Override
	/** Provides a copy of this node's leaf file. */
	public TFile getNodeData() {
		// A selected leaf is copied into the current project folder under the name given by the
		// caching support. The file date is kept, and a project file with the same name is
		// overwritten. Folders return their own file.
		if (isLeaf()) {
			//copy the cached file into the current project
			String destFileName = file.getName();
			destFileName = cacheSupport.updateName(destFileName);
			//fall back to the cached file if the copy fails
			TFile destFile = new TFile(ConfigData.getDefault().getData("CD-current project"),destFileName);
			try {
			    FileUtils.copyFile(file, destFile, true);
			} catch (IOException ex) {
			    destFile = file;
			}
			return destFile;
		}
		return file;	
	}
	
	@Override
	protected WepsTreeNodeFileSoilCache createChild(TFile file,FileFilter filter, Comparator<TFile> comparator)
	{
		WepsTreeNodeFile child = super.createChild(file,filter, comparator);
		// Each call wraps the cached plain node in a new cache node, so descendants also copy to
		// the project when selected.
		return new WepsTreeNodeFileSoilCache(child,this);
	}
}
