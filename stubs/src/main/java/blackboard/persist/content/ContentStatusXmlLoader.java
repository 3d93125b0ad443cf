// Stand-in for the host's content review status XML loader.
package blackboard.persist.content;

import blackboard.data.content.ContentStatus;
import blackboard.persist.impl.xml.GenericXmlLoader;

public class ContentStatusXmlLoader extends GenericXmlLoader<ContentStatus>
{
}
