// Stand-in for the host's assessment question category bean: a typed title in a course.
package blackboard.data.category;

import blackboard.data.BbObject;
import blackboard.persist.Id;

public class Category extends BbObject
{
    public void setCourseId(Id value) { _bbAttributes.setId("CourseId", value); }
    public String getTitle() { return _bbAttributes.getString("Title"); }
    public String getType() { return _bbAttributes.getString("Type"); }
}
