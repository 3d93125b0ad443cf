package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackage;
import blackboard.apps.cx.papi.PackageEntry;

import java.util.List;

/**
 * Item Category Export Module
 *
 */
public class ItemCategoryExModule extends ExModule {

  /**
   * Constructs a new Item Category Export Module
   * @param pkgMgr - The Package manager that handles callbacks
   * @param cxControl - The Export utility
   */
  public ItemCategoryExModule(CxPackage pkgMgr, CxControl cxControl) {
    super(pkgMgr, cxControl);
  }

  /**
   * Perform the export of Item Category records associated to the current course
   * @param o - The object to persist
   * @return The package entry
   */
  public PackageEntry doExport(Object o) {
    // Always null: the categories go into the package as a list, so no entry is returned.
    PackageEntry ilEntry = null;

    try {
      // A value that is not a List lands in the catch and is only logged.
      _cxPackage.setItemCategories((List) o);
    } catch(Exception exc) {
      _cxControl.logError(exc,"itemcategoryexmodule.persist.error");
    }

    return ilEntry;
  }

}
