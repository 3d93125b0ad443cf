// Stand-in for the host's collaboration session XML persister: writes them in the stand-in's XML format.
package blackboard.collab.persist;

import blackboard.collab.data.CollabSession;
import blackboard.persist.impl.xml.GenericXmlPersister;

public class CollabSessionXmlPersister extends GenericXmlPersister<CollabSession>
{
}
