// Stand-in for the host's student information layout store access: student information layout rows in the stand-in store.
package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;
import blackboard.platform.gradebook2.GradebookStudentInfoLayout;

import java.util.List;

public class GradebookStudentInfoLayoutDAO extends StoreDAO<GradebookStudentInfoLayout>
{
    private static final GradebookStudentInfoLayoutDAO INSTANCE = new GradebookStudentInfoLayoutDAO();

    private GradebookStudentInfoLayoutDAO()
    {
        super(GradebookStudentInfoLayout.class);
    }

    public static GradebookStudentInfoLayoutDAO get()
    {
        return INSTANCE;
    }

    public List<GradebookStudentInfoLayout> getGradebookStudentInfoLayoutByCourse(Id courseId)
    {
        return loadWhere("CourseId", courseId);
    }
}
