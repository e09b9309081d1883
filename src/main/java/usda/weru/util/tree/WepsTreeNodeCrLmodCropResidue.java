/*
 * Extends the crop LMOD node so that, when built with no arguments, it also holds a residue LMOD
 * catalog. That catalog appears as its first child and is catalogued in the background together
 * with the crop catalog.
 */
package usda.weru.util.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import usda.weru.remoteDataAccess.csip.CsipLmodUtil;
import usda.weru.remoteDataAccess.remoteFiles.RemoteFile;
import usda.weru.remoteDataAccess.remoteFiles.inetFile.CrLmodFile;
import usda.weru.remoteDataAccess.remoteFiles.inetFile.InetFileBgIf;

/**
  Tree node for crop LMOD files that also provides a child node
  for the crop residue LMOD files.
 */
public class WepsTreeNodeCrLmodCropResidue extends WepsTreeNodeCrLmod {

	private static final long serialVersionUID = 1L;

	protected RemoteFile fileObjResidue;
	
	public WepsTreeNodeCrLmodCropResidue() {
		super(CsipLmodUtil.lmodType.lmodCrop);
		this.fileObjResidue =new CrLmodFile(CsipLmodUtil.lmodType.lmodCropResidue); 
	}
	public WepsTreeNodeCrLmodCropResidue(CrLmodFile file) {
		super(file);
		// Nodes made from an existing file have no residue catalog, so they add no extra child.
		this.fileObjResidue = null;
	}
	@Override
	public void doBackgroundCatalog() {
		super.doBackgroundCatalog();
		((InetFileBgIf) fileObjResidue).doBackgroundCatalog();	
	}
	@Override
	protected WepsTreeNode[] createChildren() {
		// The residue node goes ahead of the children the crop catalog lists.
		List<WepsTreeNode> nodes = new ArrayList<WepsTreeNode>();
		if (fileObjResidue != null)
		    nodes.add(new WepsTreeNodeCrLmod((CrLmodFile) fileObjResidue));
		nodes.addAll(Arrays.asList(super.createChildren()));
		return nodes.toArray(new WepsTreeNode[nodes.size()]);
	}

}
