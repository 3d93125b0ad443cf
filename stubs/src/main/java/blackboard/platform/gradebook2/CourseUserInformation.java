// Stand-in for the host's gradebook information about a course user: whether the gradebook hides the user.
package blackboard.platform.gradebook2;

import blackboard.data.BbObject;
import blackboard.persist.Id;

public class CourseUserInformation extends BbObject
{
    public Id getCourseUserId() { return _bbAttributes.getSafeId("CourseUserId"); }
    public void setCourseUserId(Id value) { _bbAttributes.setId("CourseUserId", value); }
    public Id getCourseId() { return _bbAttributes.getSafeId("CourseId"); }
    public void setCourseId(Id value) { _bbAttributes.setId("CourseId", value); }
    public boolean isHidden() { return _bbAttributes.getSafeBoolean("Hidden"); }
    public void setHidden(boolean value) { _bbAttributes.setBoolean("Hidden", value); }
}
