// Stand-in for the host's content XML persister.
package blackboard.persist.content;

import blackboard.data.content.Content;
import blackboard.persist.impl.xml.GenericXmlPersister;

public class ContentXmlPersister extends GenericXmlPersister<Content>
{
}
