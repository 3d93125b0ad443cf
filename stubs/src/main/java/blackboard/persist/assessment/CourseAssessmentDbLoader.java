// Stand-in for the host's course assessment loader over the stand-in store.
package blackboard.persist.assessment;

import blackboard.data.assessment.CourseAssessment;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.GenericDbLoader;

import java.sql.Connection;
import java.util.List;

public class CourseAssessmentDbLoader extends GenericDbLoader<CourseAssessment>
{
    public CourseAssessmentDbLoader()
    {
        super(CourseAssessment.class);
    }

    public List<CourseAssessment> loadByCourseId(Id courseId, Connection con) throws PersistenceException
    {
        return loadWhere("CourseId", courseId, con);
    }
}
