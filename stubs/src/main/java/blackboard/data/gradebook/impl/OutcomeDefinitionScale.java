// Stand-in for the host's older grading scale type: only its data type is used, to name schemas by it.
package blackboard.data.gradebook.impl;

import blackboard.data.BbObject;
import blackboard.persist.DataType;

public class OutcomeDefinitionScale extends BbObject
{
    public static final DataType DATA_TYPE = new DataType(OutcomeDefinitionScale.class);
}
