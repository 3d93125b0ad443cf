// Stand-in for the host's notification rule status persister: stores them in the stand-in store.
package blackboard.ls.ews.service;

import blackboard.ls.ews.CourseMembershipRuleStatus;
import blackboard.persist.impl.GenericDbPersister;

public class CourseMembershipRuleStatusDbPersister extends GenericDbPersister<CourseMembershipRuleStatus>
{
    public CourseMembershipRuleStatusDbPersister()
    {
        super(CourseMembershipRuleStatus.class);
    }
}
