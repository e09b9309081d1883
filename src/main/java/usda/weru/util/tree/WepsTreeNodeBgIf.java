package usda.weru.util.tree;

import usda.weru.remoteDataAccess.csip.CsipInputControllerBgCacheIf;

/**
 * Implemented by tree nodes that own background catalog downloads. Listeners on the change object
 * receive the catalog start and complete events.
 */
public interface WepsTreeNodeBgIf {
	
	/**
	 * Good place to start any background downloads for which this tree node is responsible.
	 */
	public abstract void doBackgroundCatalog();

	/**
	 * Return true if background fill cache is still working.
	 * @return true if the background download is still working
	 */
	public abstract boolean checkBackgroundDownload();
	/**
	 * Return true if new files were added to the background catalog.
	 * @return true if new files were added
	 */
	public abstract boolean checkBackgroundNewFiles();

	public abstract void clearBackgroundNewFiles();

	public abstract CsipInputControllerBgCacheIf getBackgroundPropertyChangeObject();

}
