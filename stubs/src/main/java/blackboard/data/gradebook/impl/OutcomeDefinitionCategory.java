// Stand-in for the host's older column category type: only its data type is used, to name categories by it.
package blackboard.data.gradebook.impl;

import blackboard.data.BbObject;
import blackboard.persist.DataType;

public class OutcomeDefinitionCategory extends BbObject
{
    public static final DataType DATA_TYPE = new DataType(OutcomeDefinitionCategory.class);
}
