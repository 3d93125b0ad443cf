// Stand-in for the host's content handler XML loader.
package blackboard.platform.plugin;

import blackboard.persist.impl.xml.GenericXmlLoader;

public class ContentHandlerXmlLoader extends GenericXmlLoader<ContentHandler>
{
}
