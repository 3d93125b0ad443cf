package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackage;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.ls.ews.NotificationHelper;
import blackboard.ls.ews.NotificationRule;
import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.List;

/**
 * Class: NotificationRuleExModule<br>
 * This class exports the course export notification settings
 *
 */
public class NotificationRuleExModule extends ExModule
{
  /**
   * Constructor
   * @param cxPackage The CxManifest Package Manager
   * @param cxControl The Export Utility
   */
  public NotificationRuleExModule(CxPackage cxPackage, CxControl cxControl)
  {
    super(cxPackage, cxControl);
  }

  /**
   * Cycle through all available Notification Rules and persist them.
   * @param o The object to persist which is a list of NotificationRule objects
   * @return The package entry for the rules
   */
  @SuppressWarnings("unchecked")
  public PackageEntry doExport(Object o)
  {
    PackageEntry returnPE = null;

    try
    {
      List<NotificationRule> lstRules = (List<NotificationRule>)o;
      for(NotificationRule nobj : lstRules)
      {
        Id id = _cxControl.processDependency(nobj.getRuleItemId());
        // Rules whose type carries no item are not flagged; a missing item is only logged and the
        // rule is still exported.
        if ((null == id || !id.isSet()) && (DataType.NULL_DATA_TYPE != NotificationHelper.getRuleItemDataType(nobj.getRuleType())))
        {
          _cxControl.logError("notificationruleexmodule.item.notlocated", nobj.getName());
        }
      }

      // All rules go into the package even if some were flagged above.
      returnPE = _cxPackage.setNotificationRules(lstRules);
    }
    catch(Exception exc)
    {
      _cxControl.logError(exc,"notificationruleexmodule.persist.error");
    }

    return returnPE;
  }
}
