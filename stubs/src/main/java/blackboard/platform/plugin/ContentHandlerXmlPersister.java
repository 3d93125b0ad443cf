// Stand-in for the host's content handler XML persister.
package blackboard.platform.plugin;

import blackboard.persist.impl.xml.GenericXmlPersister;

public class ContentHandlerXmlPersister extends GenericXmlPersister<ContentHandler>
{
}
