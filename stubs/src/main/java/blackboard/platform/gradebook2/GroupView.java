// Stand-in for the host's group view of the gradebook: a group as a custom view selects it; only its data type is used.
package blackboard.platform.gradebook2;

import blackboard.data.BbObject;
import blackboard.persist.DataType;

public class GroupView extends BbObject
{
    public static final DataType DATA_TYPE = new DataType(GroupView.class);
}
