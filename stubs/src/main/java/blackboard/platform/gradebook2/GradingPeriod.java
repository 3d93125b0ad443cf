// Stand-in for the host's grading period of a course: its values in the attribute map.
package blackboard.platform.gradebook2;

import blackboard.data.BbObject;
import blackboard.persist.Id;

public class GradingPeriod extends BbObject
{
    public void setCourseId(Id value) { _bbAttributes.setId("CourseId", value); }
}
