// Stand-in for the host's metadata catalog entry table map.
package blackboard.persist.content.metadata.impl;

import blackboard.data.content.metadata.CatalogEntry;
import blackboard.persist.impl.mapping.DbObjectMap;

public final class CatalogEntryDbMap
{
    public static final DbObjectMap MAP = new DbObjectMap(CatalogEntry.class);

    private CatalogEntryDbMap()
    {
    }
}
