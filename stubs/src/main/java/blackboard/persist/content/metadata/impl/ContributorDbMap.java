// Stand-in for the host's metadata contributor table map.
package blackboard.persist.content.metadata.impl;

import blackboard.data.content.metadata.Contributor;
import blackboard.persist.impl.mapping.DbObjectMap;

public final class ContributorDbMap
{
    public static final DbObjectMap MAP = new DbObjectMap(Contributor.class);

    private ContributorDbMap()
    {
    }
}
