// Stand-in for the host's discussion conference bean: one per course, one per group; values in the attribute map.
package blackboard.data.discussionboard;

import blackboard.data.BbObject;
import blackboard.persist.Id;

public class Conference extends BbObject
{
    public String getTitle() { return _bbAttributes.getString("Title"); }
    public void setTitle(String value) { _bbAttributes.setString("Title", value); }
    public Id getCourseId() { return _bbAttributes.getSafeId("CourseId"); }
    public void setCourseId(Id value) { _bbAttributes.setId("CourseId", value); }
    public Id getGroupId() { return _bbAttributes.getSafeId("GroupId"); }
    public void setGroupId(Id value) { _bbAttributes.setId("GroupId", value); }
}
