// Stand-in for the host's course assessment bean: a QTI assessment deployed in a course, in the attribute map.
package blackboard.data.assessment;

import blackboard.data.BbObject;
import blackboard.persist.Id;

public class CourseAssessment extends BbObject
{
    public Id getQtiAssessmentId() { return _bbAttributes.getSafeId("QtiAssessmentId"); }
    public void setQtiAssessmentId(Id value) { _bbAttributes.setId("QtiAssessmentId", value); }
    public Id getCourseId() { return _bbAttributes.getSafeId("CourseId"); }
    public void setCourseId(Id value) { _bbAttributes.setId("CourseId", value); }
}
