// Stand-in for the host's user forum settings XML persister: writes them in the stand-in's XML format.
package blackboard.persist.discussionboard;

import blackboard.data.discussionboard.UserForumSettings;
import blackboard.persist.impl.xml.GenericXmlPersister;

public class UserForumSettingsXmlPersister extends GenericXmlPersister<UserForumSettings>
{
}
