// Stand-in for the host's gradebook type store access: gradebook type rows in the stand-in store.
package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;
import blackboard.platform.gradebook2.GradebookType;

import java.util.List;

public class GradebookTypeDAO extends StoreDAO<GradebookType>
{
    private static final GradebookTypeDAO INSTANCE = new GradebookTypeDAO();

    private GradebookTypeDAO()
    {
        super(GradebookType.class);
    }

    public static GradebookTypeDAO get()
    {
        return INSTANCE;
    }

    public List<GradebookType> getGradebookTypeByCourse(Id courseId)
    {
        return loadWhere("CourseId", courseId);
    }
}
