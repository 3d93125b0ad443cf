// Stand-in for the host's early-warning notification rule bean: a rule of a course, of a type, watching an
// item (RuleItemId) when its type has one; values in the attribute map.
package blackboard.ls.ews;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.persist.Id;

public class NotificationRule extends BbObject
{
    /** The kind of rule: on a grade column's grades, on a grade column's due date, or on course access (no item). */
    public static final class RuleType extends BbEnum
    {
        private RuleType(String name) { super(name); }

        public static final RuleType GRADE = new RuleType("GRADE");
        public static final RuleType DUE_DATE = new RuleType("DUE_DATE");
        public static final RuleType LAST_ACCESS = new RuleType("LAST_ACCESS");
    }

    public String getName() { return _bbAttributes.getString("Name"); }
    public void setCourseId(Id value) { _bbAttributes.setId("CourseId", value); }
    public RuleType getRuleType() { return (RuleType) _bbAttributes.getBbEnum("RuleType"); }
    public Id getRuleItemId() { return _bbAttributes.getSafeId("RuleItemId"); }
    public void setRuleItemId(Id value) { _bbAttributes.setId("RuleItemId", value); }
}
