// Stand-in for the host's forum persister: stores forums in the stand-in store.
package blackboard.persist.discussionboard;

import blackboard.data.discussionboard.Forum;
import blackboard.persist.impl.GenericDbPersister;

public class ForumDbPersister extends GenericDbPersister<Forum>
{
    public ForumDbPersister()
    {
        super(Forum.class);
    }
}
