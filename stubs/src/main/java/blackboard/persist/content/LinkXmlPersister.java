// Stand-in for the host's link XML persister.
package blackboard.persist.content;

import blackboard.data.content.Link;
import blackboard.persist.impl.xml.GenericXmlPersister;

public class LinkXmlPersister extends GenericXmlPersister<Link>
{
}
