// Stand-in for the host's collaboration session XML loader: reads them from the stand-in's XML format.
package blackboard.collab.persist;

import blackboard.collab.data.CollabSession;
import blackboard.persist.impl.xml.GenericXmlLoader;

public class CollabSessionXmlLoader extends GenericXmlLoader<CollabSession>
{
}
