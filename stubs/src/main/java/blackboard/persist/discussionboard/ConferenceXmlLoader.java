// Stand-in for the host's conferences XML loader: reads them from the stand-in's XML format.
package blackboard.persist.discussionboard;

import blackboard.data.discussionboard.Conference;
import blackboard.persist.impl.xml.GenericXmlLoader;

public class ConferenceXmlLoader extends GenericXmlLoader<Conference>
{
}
