// Stand-in for the host's course navigation setting bean: a navigation item (by handle) turned on or off in a course.
package blackboard.data.navigation;

import blackboard.data.BbObject;
import blackboard.persist.Id;

public class CourseNavigationItem extends BbObject
{
    public void setCourseId(Id value) { _bbAttributes.setId("CourseId", value); }
    public String getInternalHandle() { return _bbAttributes.getString("InternalHandle"); }
    public boolean getIsEnabled() { return _bbAttributes.getSafeBoolean("IsEnabled"); }
    public void setIsEnabled(boolean value) { _bbAttributes.setBoolean("IsEnabled", value); }
}
