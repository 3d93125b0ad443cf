/*
 * Exports assessment creation settings by handing the whole list to the package object. Any
 * failure, including a failed list cast, is logged rather than thrown.
 */
package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackage;
import blackboard.apps.cx.papi.PackageEntry;

import java.util.List;

public class AssessmentCreationSettingsExModule extends ExModule
{
  public AssessmentCreationSettingsExModule(CxPackage cxPackage, CxControl cxControl)
  {
    super(cxPackage, cxControl);
  }

  /**
   * Export content
   */
  @Override
  public PackageEntry doExport(Object object)
  {
    // No entry is created here because the package keeps the list itself, so callers always get
    // null back.
    PackageEntry entry = null;
    try
    {
      _cxPackage.setAssessmentCreationSettings((List)object);
    }
    catch(Exception e)
    {
      _cxControl.logError(e, "assessmentcreationsettingsexmodule.persist.error");
    }
    return entry;
  }
}
