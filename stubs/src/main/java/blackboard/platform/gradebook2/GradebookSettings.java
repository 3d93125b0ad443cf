// Stand-in for the host's gradebook settings of a course: its values in the attribute map.
package blackboard.platform.gradebook2;

import blackboard.data.BbObject;
import blackboard.persist.Id;

public class GradebookSettings extends BbObject
{
    public Id getCourseId() { return _bbAttributes.getSafeId("CourseId"); }
    public void setCourseId(Id value) { _bbAttributes.setId("CourseId", value); }
    public Id getPublicItemId() { return _bbAttributes.getSafeId("PublicItemId"); }
    public void setPublicItemId(Id value) { _bbAttributes.setId("PublicItemId", value); }
}
