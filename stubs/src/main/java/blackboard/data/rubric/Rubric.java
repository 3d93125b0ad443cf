// Stand-in for the host's rubric bean: title, course and the rubric's rows and columns in the attribute map.
package blackboard.data.rubric;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

public class Rubric extends BbObject
{
    public static final DataType DATA_TYPE = new DataType(Rubric.class);

    public String getTitle() { return _bbAttributes.getString("Title"); }
    public void setCourseId(Id value) { _bbAttributes.setId("CourseId", value); }
}
