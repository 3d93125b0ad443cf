// Stand-in for the host's collaboration tool bean: only its data type is used (tool ids of sessions).
package blackboard.collab.data;

import blackboard.data.BbObject;
import blackboard.persist.DataType;

public class CollabTool extends BbObject
{
    public static final DataType DATA_TYPE = new DataType(CollabTool.class);
}
