package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackageProps;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.ls.ews.CourseMembershipRuleStatus;
import blackboard.ls.ews.service.CourseMembershipRuleStatusDbPersister;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;

import java.util.Iterator;
import java.util.List;

/**
 * Class: NotificationStatusImModule<br>
 *
 * This class imports the course export notification status for each rule
 *
 */
public class NotificationStatusImModule extends ImModule
{
  /**
   * Constructor
   * @param cxPackageProps The package meeting the IMS requirements
   * @param cxControl The Import utility
   * @param courseId The ID of the course we are importing into
   */
  public NotificationStatusImModule(CxPackageProps cxPackageProps,
                                    CxControl cxControl,
                                    Id courseId)
  {
    super(cxPackageProps, cxControl, courseId);
  }

  /**
   * Import each of the CourseMembershipRuleStatus records into the system
   * @param pe Package entry pointing to serialized records
   */
  public void doImport(PackageEntry pe)
  {
    try
    {
      // get the global objects, including the list of CourseMembershipRuleStatus objects, and the persister
      List<CourseMembershipRuleStatus> lstRuleStatus = (List<CourseMembershipRuleStatus>) pe.getObj();
      BbPersistenceManager bbPm = _cxControl.getDbPm();
      CourseMembershipRuleStatusDbPersister cmrsDbPersister =
          (CourseMembershipRuleStatusDbPersister) bbPm.getPersister("CourseMembershipRuleStatusDbPersister");

      // for each status in the list, process it and persist it
      CourseMembershipRuleStatus rs = null;
      for (Iterator<CourseMembershipRuleStatus> it = lstRuleStatus.iterator(); it.hasNext();)
      {
        rs = it.next();

        // Both Ids are remapped without checking whether they resolved, so unresolved Ids reach
        // the persister and any failure is logged per record.
        rs.setCourseMembershipId(_cxControl.processDependency(rs.getCourseMembershipId()));
        rs.setRuleId(_cxControl.processDependency(rs.getRuleId()));

        try
        {
          // persist the records
          Id xythosId = rs.getId();
          // Per record try: one failed status does not stop the loop.
          cmrsDbPersister.persist(rs, _cxControl.getConnection());
          _cxControl.getContext().registerReference(xythosId, rs.getId());
        }
        catch(Exception exc)
        {
          _cxControl.logError(exc, "notificationstatusimmodule.persist.arecord.error");
        }
      }
    }
    catch(Exception exc)
    {
      _cxControl.logError(exc,"notificationstatusimmodule.persist.records.error");
    }
  }
}
