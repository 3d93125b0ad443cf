// Stand-in for the host's notification rule persister: stores them in the stand-in store.
package blackboard.ls.ews.service;

import blackboard.ls.ews.NotificationRule;
import blackboard.persist.impl.GenericDbPersister;

public class NotificationRuleDbPersister extends GenericDbPersister<NotificationRule>
{
    public NotificationRuleDbPersister()
    {
        super(NotificationRule.class);
    }
}
