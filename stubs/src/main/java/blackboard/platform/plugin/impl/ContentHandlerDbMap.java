// Stand-in for the host's content handler table map.
package blackboard.platform.plugin.impl;

import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.plugin.ContentHandler;

public class ContentHandlerDbMap
{
    public static final DbObjectMap MAP = new DbObjectMap(ContentHandler.class);
}
