// Stand-in for the host's notification rule status loader over the stand-in store.
package blackboard.ls.ews.service;

import blackboard.ls.ews.CourseMembershipRuleStatus;
import blackboard.ls.ews.NotificationRule;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.GenericDbLoader;

import java.sql.Connection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CourseMembershipRuleStatusDbLoader extends GenericDbLoader<CourseMembershipRuleStatus>
{
    public CourseMembershipRuleStatusDbLoader()
    {
        super(CourseMembershipRuleStatus.class);
    }

    /** The statuses of the course's rules. */
    public List<CourseMembershipRuleStatus> loadByCourseId(Id courseId, Connection con) throws PersistenceException
    {
        Set<Id> ruleIds = new HashSet<>();
        for (NotificationRule rule : new NotificationRuleDbLoader().loadByCourseId(courseId, con))
        {
            ruleIds.add(rule.getId());
        }
        return loadWhere(status -> ruleIds.contains(status.getRuleId()), con);
    }
}
