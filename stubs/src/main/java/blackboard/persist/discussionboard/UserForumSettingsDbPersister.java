// Stand-in for the host's user forum settings persister: stores them in the stand-in store.
package blackboard.persist.discussionboard;

import blackboard.data.discussionboard.UserForumSettings;
import blackboard.persist.impl.GenericDbPersister;

public class UserForumSettingsDbPersister extends GenericDbPersister<UserForumSettings>
{
    public UserForumSettingsDbPersister()
    {
        super(UserForumSettings.class);
    }
}
