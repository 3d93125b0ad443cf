// Stand-in for the host's course map manager factory: one manager per process.
package blackboard.platform.coursemap;

public class CourseMapManagerFactory
{
    private static final CourseMapManager INSTANCE = new CourseMapManager();

    public static CourseMapManager getInstance()
    {
        return INSTANCE;
    }
}
