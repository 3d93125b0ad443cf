// Stand-in for the host's user forum settings XML loader: reads them from the stand-in's XML format.
package blackboard.persist.discussionboard;

import blackboard.data.discussionboard.UserForumSettings;
import blackboard.persist.impl.xml.GenericXmlLoader;

public class UserForumSettingsXmlLoader extends GenericXmlLoader<UserForumSettings>
{
}
