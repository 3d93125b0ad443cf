package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackage;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.ls.ews.CourseMembershipRuleStatus;

import java.util.List;

/**
 * Class: NotificationStatusExModule<br>
 *
 * This class exports the course export notification status for each rule
 */
public class NotificationStatusExModule extends ExModule
{
  /**
   * Constructor
   *
   * @param cxPackage The CxManifest Package Manager
   * @param cxControl The Export Utility
   */
  public NotificationStatusExModule(CxPackage cxPackage, CxControl cxControl)
  {
    super(cxPackage, cxControl);
  }

  /**
   * Exports all rule to membership status records in the course to the package
   * @param o List of CourseMembershipRuleStatus records to persist to the package
   * @return PackageEntry pointing to the serialized records
   */
  @SuppressWarnings("unchecked")
  public PackageEntry doExport(Object o)
  {
    PackageEntry returnPE = null;

    try
    {
      List<CourseMembershipRuleStatus> lstRuleStatus = (List<CourseMembershipRuleStatus>)o;
      // Null is returned when the package call throws.
      returnPE = _cxPackage.setNotificationStatus(lstRuleStatus);
    }
    catch(Exception exc)
    {
      _cxControl.logError(exc,"notificationstatusexmodule.persist.error");
    }

    return returnPE;
  }
}
