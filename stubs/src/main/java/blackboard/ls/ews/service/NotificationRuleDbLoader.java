// Stand-in for the host's notification rule loader over the stand-in store.
package blackboard.ls.ews.service;

import blackboard.ls.ews.NotificationRule;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.GenericDbLoader;

import java.sql.Connection;
import java.util.List;

public class NotificationRuleDbLoader extends GenericDbLoader<NotificationRule>
{
    public NotificationRuleDbLoader()
    {
        super(NotificationRule.class);
    }

    public List<NotificationRule> loadByCourseId(Id courseId, Connection con) throws PersistenceException
    {
        return loadWhere("CourseId", courseId, con);
    }
}
