// Stand-in for the host's child file table map.
package blackboard.persist.content.impl;

import blackboard.data.content.ChildFile;
import blackboard.persist.impl.mapping.DbObjectMap;

public final class ChildFileDbMap
{
    public static final DbObjectMap MAP = new DbObjectMap(ChildFile.class);

    private ChildFileDbMap()
    {
    }
}
