// Stand-in for the host's user message states XML loader: reads them from the stand-in's XML format.
package blackboard.persist.discussionboard;

import blackboard.data.discussionboard.UserMsgState;
import blackboard.persist.impl.xml.GenericXmlLoader;

public class UserMsgStateXmlLoader extends GenericXmlLoader<UserMsgState>
{
}
