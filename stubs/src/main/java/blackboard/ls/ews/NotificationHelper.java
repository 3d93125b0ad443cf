// Stand-in for the host's early-warning helper: which kind of item a rule type watches.
package blackboard.ls.ews;

import blackboard.persist.DataType;
import blackboard.platform.gradebook2.GradableItem;

public class NotificationHelper
{
    /** The data type of the item a rule of this type watches; NULL_DATA_TYPE for a rule with no item. */
    public static DataType getRuleItemDataType(NotificationRule.RuleType type)
    {
        if (type == NotificationRule.RuleType.GRADE || type == NotificationRule.RuleType.DUE_DATE)
        {
            return GradableItem.DATA_TYPE;
        }
        return DataType.NULL_DATA_TYPE;
    }
}
