// Stand-in for the host's course menu button style bean: a name and a shape.
package blackboard.data.course;

import blackboard.data.BbObject;
import blackboard.persist.DataType;

public class ButtonStyle extends BbObject
{
    public static final DataType DATA_TYPE = new DataType(ButtonStyle.class);

    public String getName() { return _bbAttributes.getString("Name"); }
    public String getShape() { return _bbAttributes.getString("Shape"); }
}
