/*
 * Shows a remote LMOD catalog as a tree node backed by a CrLmodFile. Each entry listed by that
 * file becomes another node of this class. The background catalog calls are passed straight on to
 * the file object.
 */
package usda.weru.util.tree;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import usda.weru.remoteDataAccess.csip.CsipInputControllerBgCacheIf;
import usda.weru.remoteDataAccess.csip.CsipLmodUtil;
import usda.weru.remoteDataAccess.remoteFiles.inetFile.CrLmodFile;
import usda.weru.remoteDataAccess.remoteFiles.inetFile.InetFileBgIf;

public class WepsTreeNodeCrLmod extends WepsTreeNodeRemote implements WepsTreeNodeBgIf {

	private static final long serialVersionUID = 1L;
	
	public WepsTreeNodeCrLmod() {
		this(CsipLmodUtil.lmodType.lmodDefault);
	}
	/**
	 * The lmod type chooses which catalog the new CrLmodFile reads. The no-argument form uses the
	 * default type.
	 */
	public WepsTreeNodeCrLmod(CsipLmodUtil.lmodType ifType) {
		super();
		fileObj = new CrLmodFile(ifType);
	}
	public WepsTreeNodeCrLmod(CrLmodFile file) {
		super(file);
	}
	protected WepsTreeNode[] createChildren() {
		super.createChildren();
        	List<WepsTreeNode> nodes1 = new ArrayList<WepsTreeNode>();
            // Each listed entry is cast to CrLmodFile, so the file object must list only
            // CrLmodFile entries or a ClassCastException follows.
            for (File child:fileObj.listFiles()) {
            	nodes1.add(new WepsTreeNodeCrLmod((CrLmodFile)child));
            }
            return nodes1.toArray(new WepsTreeNode[nodes1.size()]);
	}

	/**
	 * Every background method casts fileObj to InetFileBgIf, so the file object must implement
	 * that interface.
	 */
	@Override
	public void doBackgroundCatalog() {
		((InetFileBgIf)fileObj).doBackgroundCatalog();	
	}
	@Override
	public boolean checkBackgroundNewFiles() {		
		return ((InetFileBgIf)fileObj).checkBackgroundNewFiles();
		
	}
	@Override
	public boolean checkBackgroundDownload() {		
		return ((InetFileBgIf)fileObj).checkBackgroundDownload();
		
	}
	@Override
	public CsipInputControllerBgCacheIf getBackgroundPropertyChangeObject() {
		return ((InetFileBgIf)fileObj).getBackgroundPropertyChangeObject();
	}
	@Override
	public void clearBackgroundNewFiles() {
		((InetFileBgIf)fileObj).clearBackgroundNewFiles();
	
	}

}
