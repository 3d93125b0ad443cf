// Stand-in for the host's link XML loader.
package blackboard.persist.content;

import blackboard.data.content.Link;
import blackboard.persist.impl.xml.GenericXmlLoader;

public class LinkXmlLoader extends GenericXmlLoader<Link>
{
}
