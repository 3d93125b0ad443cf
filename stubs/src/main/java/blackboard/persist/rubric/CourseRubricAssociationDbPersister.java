// Stand-in for the host's course rubric association persister over the stand-in store.
package blackboard.persist.rubric;

import blackboard.data.rubric.CourseRubricAssociation;
import blackboard.persist.impl.GenericDbPersister;

public class CourseRubricAssociationDbPersister extends GenericDbPersister<CourseRubricAssociation>
{
    public CourseRubricAssociationDbPersister()
    {
        super(CourseRubricAssociation.class);
    }
}
