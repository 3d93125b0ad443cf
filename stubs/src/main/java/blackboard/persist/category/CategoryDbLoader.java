// Stand-in for the host's question category loader: reads the question category rows stored for a course.
package blackboard.persist.category;

import blackboard.data.category.Category;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.GenericDbLoader;

import java.sql.Connection;
import java.util.List;

public class CategoryDbLoader extends GenericDbLoader<Category>
{
    public CategoryDbLoader()
    {
        super(Category.class);
    }

    public List<Category> loadByCourseId(Id courseId, Connection con) throws PersistenceException
    {
        return loadWhere("CourseId", courseId, con);
    }
}
