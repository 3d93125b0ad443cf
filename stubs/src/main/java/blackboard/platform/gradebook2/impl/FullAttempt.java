// Stand-in for the host's attempt of a grade: its values (score, dates, ...) in the attribute map.
package blackboard.platform.gradebook2.impl;

import blackboard.data.BbObject;
import blackboard.persist.Id;

public class FullAttempt extends BbObject
{
    public Id getGradeId() { return _bbAttributes.getSafeId("GradeId"); }
    public void setGradeId(Id value) { _bbAttributes.setId("GradeId", value); }
    public Id getAssessmentAttemptId() { return _bbAttributes.getSafeId("AssessmentAttemptId"); }
    public void setAssessmentAttemptId(Id value) { _bbAttributes.setId("AssessmentAttemptId", value); }
    public Id getGroupAttemptId() { return _bbAttributes.getSafeId("GroupAttemptId"); }
    public void setGroupAttemptId(Id value) { _bbAttributes.setId("GroupAttemptId", value); }
}
