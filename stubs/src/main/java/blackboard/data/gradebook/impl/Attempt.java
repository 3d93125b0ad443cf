// Stand-in for the host's older attempt type: only its data type is used, to name attempts by the older type.
package blackboard.data.gradebook.impl;

import blackboard.data.BbObject;
import blackboard.persist.DataType;

public class Attempt extends BbObject
{
    public static final DataType DATA_TYPE = new DataType(Attempt.class);
}
