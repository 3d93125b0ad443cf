// Stand-in for the host's metadata format table map.
package blackboard.persist.content.metadata.impl;

import blackboard.data.content.metadata.Format;
import blackboard.persist.impl.mapping.DbObjectMap;

public final class FormatDbMap
{
    public static final DbObjectMap MAP = new DbObjectMap(Format.class);

    private FormatDbMap()
    {
    }
}
