// Stand-in for the host's content XML loader.
package blackboard.persist.content;

import blackboard.data.content.Content;
import blackboard.persist.impl.xml.GenericXmlLoader;

public class ContentXmlLoader extends GenericXmlLoader<Content>
{
}
