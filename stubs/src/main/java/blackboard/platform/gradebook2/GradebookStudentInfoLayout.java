// Stand-in for the host's gradebook student information layout (a user attribute shown as a column).
package blackboard.platform.gradebook2;

import blackboard.data.BbObject;
import blackboard.persist.Id;

public class GradebookStudentInfoLayout extends BbObject
{
    public String getAttributeName() { return _bbAttributes.getString("AttributeName"); }
    public void setCourseId(Id value) { _bbAttributes.setId("CourseId", value); }
}
