/*
 * Exports one course table-of-contents item, or returns null when CxUtil.shouldIncludeCourseToc
 * excludes it. An included item is added to the package, and its original id is registered in the
 * export context against an XML id built from its data type and the entry's external identifier.
 * Errors are logged, with the item's label when the cast succeeded, and the method returns the
 * entry or null.
 */
package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackage;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.apps.cx.util.CxUtil;
import blackboard.data.navigation.CourseToc;
import blackboard.persist.Id;

public  class CourseTocExModule  extends ExModule
{
  public CourseTocExModule(CxPackage cxPackage, CxControl cxControl)
  {
    super(cxPackage, cxControl);
  }

  /* (non-Javadoc)
   * @see blackboard.apps.cx.module.ExModule#doExport(java.lang.Object)
   */
  
  @Override
  public PackageEntry doExport(Object object)
  {
    PackageEntry entry = null;
    CourseToc obj = null;
    try
    {
      obj = (CourseToc) object;
      
      if (! CxUtil.shouldIncludeCourseToc(_cxControl, obj))
      {
        return null;
      }
      
      Id idBefore = obj.getId();
      entry = _cxPackage.addCourseToc(obj);
      Id extId = _cxControl.getXmlPm().generateId(idBefore.getDataType(), entry.getExternalIdentifier());
      // This mapping pairs the system id with the package identifier of the same item.
      _cxControl.getContext().registerReference(idBefore, extId);
    } catch (Exception e)
    {
      // obj stays null only if the cast failed or no object was given, so only then is the
      // label-less message used.
      if (obj != null)
      {
        _cxControl.logError(e, "crstocexmodule.persist.error", obj.getPersistentLabel());
      } else
      {
        _cxControl.logError(e, "crstocexmodule.persist.record.error");
      }
    }

    return entry;
  }
}
