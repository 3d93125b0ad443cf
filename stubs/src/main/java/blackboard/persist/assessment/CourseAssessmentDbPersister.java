// Stand-in for the host's course assessment persister over the stand-in store.
package blackboard.persist.assessment;

import blackboard.data.assessment.CourseAssessment;
import blackboard.persist.impl.GenericDbPersister;

public class CourseAssessmentDbPersister extends GenericDbPersister<CourseAssessment>
{
    public CourseAssessmentDbPersister()
    {
        super(CourseAssessment.class);
    }
}
