// Stand-in for the host's conferences XML persister: writes them in the stand-in's XML format.
package blackboard.persist.discussionboard;

import blackboard.data.discussionboard.Conference;
import blackboard.persist.impl.xml.GenericXmlPersister;

public class ConferenceXmlPersister extends GenericXmlPersister<Conference>
{
}
