// Stand-in for the host's course manager factory.
package blackboard.data.course;

public class CourseManagerExFactory
{
    private static final CourseManagerEx INSTANCE = new CourseManagerEx();

    private CourseManagerExFactory()
    {
    }

    public static CourseManagerEx getInstance()
    {
        return INSTANCE;
    }
}
