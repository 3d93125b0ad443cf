// Stand-in for the host's user forum settings loader over the stand-in store.
package blackboard.persist.discussionboard;

import blackboard.data.discussionboard.UserForumSettings;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.GenericDbLoader;

import java.sql.Connection;
import java.util.List;

public class UserForumSettingsDbLoader extends GenericDbLoader<UserForumSettings>
{
    public UserForumSettingsDbLoader()
    {
        super(UserForumSettings.class);
    }

    public List<UserForumSettings> loadByForumId(Id forumId, Connection con) throws PersistenceException
    {
        return loadWhere("ForumId", forumId, con);
    }
}
