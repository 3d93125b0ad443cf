// Stand-in for the host's older view of a grade column (outcome definition): made from a stored gradable item.
package blackboard.data.gradebook.impl;

import blackboard.data.BbObject;
import blackboard.persist.DataType;

public class OutcomeDefinition extends BbObject
{
    public static final DataType DATA_TYPE = new DataType(OutcomeDefinition.class);
}
