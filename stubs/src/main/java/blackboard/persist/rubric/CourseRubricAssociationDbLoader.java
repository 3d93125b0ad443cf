// Stand-in for the host's course rubric association loader over the stand-in store.
package blackboard.persist.rubric;

import blackboard.data.rubric.CourseRubricAssociation;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceServiceFactory;
import blackboard.persist.impl.GenericDbLoader;

import java.util.List;

public class CourseRubricAssociationDbLoader extends GenericDbLoader<CourseRubricAssociation>
{
    public static final class Default
    {
        public static CourseRubricAssociationDbLoader getInstance() throws PersistenceException
        {
            return (CourseRubricAssociationDbLoader) PersistenceServiceFactory.getInstance().getDbPersistenceManager()
                    .getLoader("CourseRubricAssociationDbLoader");
        }
    }

    public CourseRubricAssociationDbLoader()
    {
        super(CourseRubricAssociation.class);
    }

    public List<CourseRubricAssociation> loadAllAssociationsByRubicId(Id rubricId) throws PersistenceException
    {
        return loadWhere("RubricId", rubricId, null);
    }
}
