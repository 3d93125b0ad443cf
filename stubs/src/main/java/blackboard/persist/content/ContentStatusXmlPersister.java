// Stand-in for the host's content review status XML persister.
package blackboard.persist.content;

import blackboard.data.content.ContentStatus;
import blackboard.persist.impl.xml.GenericXmlPersister;

public class ContentStatusXmlPersister extends GenericXmlPersister<ContentStatus>
{
}
