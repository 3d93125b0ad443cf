// Stand-in for the host's LMS integration bean: only its data type is used, to make integration ids.
package blackboard.platform.integration;

import blackboard.data.BbObject;
import blackboard.persist.DataType;

public class LmsIntegration extends BbObject
{
    public static final DataType DATA_TYPE = new DataType(LmsIntegration.class);
}
