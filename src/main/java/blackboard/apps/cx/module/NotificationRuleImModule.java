package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackageProps;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.ls.ews.NotificationHelper;
import blackboard.ls.ews.NotificationRule;
import blackboard.ls.ews.service.NotificationRuleDbPersister;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Iterator;
import java.util.List;

/**
 * Class: NotificationRuleImModule<br>
 * This class imports the course export notification settings
 *
 */
public class NotificationRuleImModule extends ImModule
{
  /**
   * Constructor
   * @param cxPackageProps The package meeting the IMS requirements
   * @param cxControl The Import utility
   * @param courseId The ID of the course we are importing into
   */
  public NotificationRuleImModule(CxPackageProps cxPackageProps, CxControl cxControl, Id courseId)
  {
    super(cxPackageProps, cxControl, courseId);
  }

  /**
   * Handle the import of any NotificationRule records into blackboard
   * @param pe - Notification Rule package entry
   */
  public void doImport(PackageEntry pe)
  {
    try
    {
      // get the global objects, including the list of NotificationRule objects, and the persisters
      List<NotificationRule> lstRules = (List<NotificationRule>) pe.getObj();
      BbPersistenceManager bbPm = _cxControl.getDbPm();
      NotificationRuleDbPersister ruleDbPersister =
          (NotificationRuleDbPersister) bbPm.getPersister("NotificationRuleDbPersister");

      // for each rule in the list, process it and persist it
      NotificationRule r = null;
      for (Iterator<NotificationRule> it = lstRules.iterator(); it.hasNext();)
      {
        // get the rule and set the Course Id
        r = it.next();
        r.setCourseId(_courseId);

        // handle the RuleItemId processing if needed
        if ( DataType.NULL_DATA_TYPE != NotificationHelper.getRuleItemDataType(r.getRuleType()) )
        {
          r.setRuleItemId(_cxControl.processDependency(r.getRuleItemId()));

          // if the Item Id is not valid, then we skipping the processing for this entry
          if ((null == r.getRuleItemId()) || !r.getRuleItemId().isSet())
          {
            _cxControl.logError("notificationruleimmodule.item.notlocated", r.getName());
            // Rules whose item did not come across are skipped, not saved with a stale Id.
            continue;
          }
        }

        try
        {
          // persist the records
          Id xythosId = r.getId();
          ruleDbPersister.persist(r, _cxControl.getConnection());
          _cxControl.getContext().registerReference(xythosId, r.getId());
        }
        catch(Exception exc)
        {
          // r is always set by the time the try runs, so only the first branch is reached.
          if (null != r)
          {
            _cxControl.logError(exc, "notificationruleimmodule.persist.group.error", r.getName());
          }
          else
          {
            _cxControl.logError(exc, "notificationruleimmodule.persist.arecord.error");
          }
        }
      }
    }
    catch(Exception exc)
    {
      _cxControl.logError(exc,"notificationruleimmodule.persist.records.error");
    }
  }

}
