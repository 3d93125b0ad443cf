// Stand-in for the host's early-warning status bean: a rule's state for one course member, in the attribute map.
package blackboard.ls.ews;

import blackboard.data.BbObject;
import blackboard.persist.Id;

public class CourseMembershipRuleStatus extends BbObject
{
    public Id getCourseMembershipId() { return _bbAttributes.getSafeId("CourseMembershipId"); }
    public void setCourseMembershipId(Id value) { _bbAttributes.setId("CourseMembershipId", value); }
    public Id getRuleId() { return _bbAttributes.getSafeId("RuleId"); }
    public void setRuleId(Id value) { _bbAttributes.setId("RuleId", value); }
}
