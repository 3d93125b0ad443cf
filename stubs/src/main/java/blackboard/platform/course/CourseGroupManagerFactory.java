// Stand-in for the host's course group manager factory: one manager per process.
package blackboard.platform.course;

public class CourseGroupManagerFactory
{
    private static final CourseGroupManager INSTANCE = new CourseGroupManager();

    public static CourseGroupManager getInstance()
    {
        return INSTANCE;
    }
}
