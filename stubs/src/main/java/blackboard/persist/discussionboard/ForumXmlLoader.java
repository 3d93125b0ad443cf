// Stand-in for the host's forums XML loader: reads them from the stand-in's XML format.
package blackboard.persist.discussionboard;

import blackboard.data.discussionboard.Forum;
import blackboard.persist.impl.xml.GenericXmlLoader;

public class ForumXmlLoader extends GenericXmlLoader<Forum>
{
}
