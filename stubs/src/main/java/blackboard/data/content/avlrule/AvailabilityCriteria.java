// Stand-in for the host's base of availability rule criteria, each belonging to a rule by RuleId.
package blackboard.data.content.avlrule;

import blackboard.data.BbObject;
import blackboard.persist.Id;

public abstract class AvailabilityCriteria extends BbObject
{
    public Id getRuleId() { return _bbAttributes.getSafeId("RuleId"); }
    public void setRuleId(Id value) { _bbAttributes.setId("RuleId", value); }
}
