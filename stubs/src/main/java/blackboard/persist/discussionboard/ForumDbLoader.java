// Stand-in for the host's forum loader over the stand-in store.
package blackboard.persist.discussionboard;

import blackboard.data.discussionboard.Forum;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.GenericDbLoader;

import java.sql.Connection;
import java.util.List;

public class ForumDbLoader extends GenericDbLoader<Forum>
{
    public ForumDbLoader()
    {
        super(Forum.class);
    }

    public List<Forum> loadByConferenceId(Id conferenceId, Connection con) throws PersistenceException
    {
        return loadWhere("ConferenceId", conferenceId, con);
    }
}
