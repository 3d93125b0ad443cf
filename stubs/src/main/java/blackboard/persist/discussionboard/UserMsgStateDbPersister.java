// Stand-in for the host's user message state persister: stores them in the stand-in store.
package blackboard.persist.discussionboard;

import blackboard.data.discussionboard.UserMsgState;
import blackboard.persist.impl.GenericDbPersister;

public class UserMsgStateDbPersister extends GenericDbPersister<UserMsgState>
{
    public UserMsgStateDbPersister()
    {
        super(UserMsgState.class);
    }
}
