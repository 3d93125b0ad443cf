/*
 * Exports one availability rule into the package. It records in the export context a mapping from
 * the rule's internal id to an id generated from the entry's external identifier, using the same
 * data type as the original id.
 */
package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackage;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.data.content.avlrule.AvailabilityRule;
import blackboard.persist.Id;

public class AvailabilityRuleExModule extends ExModule
{
  public AvailabilityRuleExModule(CxPackage cxPackage, CxControl cxControl)
  {
    super(cxPackage, cxControl);
  }

  /**
   * Export an availability rule
   */
  @Override
  public PackageEntry doExport(Object object)
  {
    PackageEntry entry = null;
    AvailabilityRule obj = null;
    try
    {
      obj = (AvailabilityRule)object;
      Id idBefore = obj.getId();
  
      // export the rule to the package
      entry = _cxPackage.addAvailabilityRule(obj);
  
      // Add the Id to the reference table
      Id extId = _cxControl.getXmlPm().generateId(idBefore.getDataType(), entry.getExternalIdentifier());
      _cxControl.getContext().registerReference(idBefore, extId);
    }
    catch(Exception e)
    {
      // obj stays null when the cast fails. A null object passes the cast but then fails at getId
      // with obj still null. Both cases log the generic message without a title.
      if (obj != null)
      {
        _cxControl.logError(e, "avlruleexmodule.persist.error", obj.getTitle());
      }
      else
      {
        _cxControl.logError(e, "avlruleexmodule.persist.record.error");
      }
    }

    return entry;
  }
}
