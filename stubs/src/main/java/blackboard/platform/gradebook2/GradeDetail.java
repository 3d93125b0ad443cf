// Stand-in for the host's grade (one course user's grade in one column): its values in the attribute map.
package blackboard.platform.gradebook2;

import blackboard.data.BbObject;
import blackboard.persist.Id;

public class GradeDetail extends BbObject
{
    public Id getCourseUserId() { return _bbAttributes.getSafeId("CourseUserId"); }
    public void setCourseUserId(Id value) { _bbAttributes.setId("CourseUserId", value); }
    public Id getGradableItemId() { return _bbAttributes.getSafeId("GradableItemId"); }
    public void setGradableItemId(Id value) { _bbAttributes.setId("GradableItemId", value); }
}
