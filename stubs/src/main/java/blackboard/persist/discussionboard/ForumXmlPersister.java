// Stand-in for the host's forums XML persister: writes them in the stand-in's XML format.
package blackboard.persist.discussionboard;

import blackboard.data.discussionboard.Forum;
import blackboard.persist.impl.xml.GenericXmlPersister;

public class ForumXmlPersister extends GenericXmlPersister<Forum>
{
}
