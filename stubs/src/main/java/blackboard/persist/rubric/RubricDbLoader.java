// Stand-in for the host's rubric loader over the stand-in store.
package blackboard.persist.rubric;

import blackboard.data.rubric.Rubric;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceServiceFactory;
import blackboard.persist.impl.GenericDbLoader;

import java.util.List;

public class RubricDbLoader extends GenericDbLoader<Rubric>
{
    public static final class Default
    {
        public static RubricDbLoader getInstance() throws PersistenceException
        {
            return (RubricDbLoader) PersistenceServiceFactory.getInstance().getDbPersistenceManager().getLoader("RubricDbLoader");
        }
    }

    public RubricDbLoader()
    {
        super(Rubric.class);
    }

    public List<Rubric> loadAllRubricsByCourseId(Id courseId) throws PersistenceException
    {
        return loadWhere("CourseId", courseId, null);
    }
}
