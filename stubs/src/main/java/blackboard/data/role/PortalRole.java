// Stand-in for the host's institution (portal) role bean.
package blackboard.data.role;

import blackboard.data.BbObject;
import blackboard.persist.DataType;

public class PortalRole extends BbObject
{
    public static final DataType DATA_TYPE = new DataType(PortalRole.class);
}
