// Stand-in for the host's course content manager factory: one manager per process.
package blackboard.platform.coursecontent;

public class CourseContentManagerFactory
{
    private static final CourseContentManager INSTANCE = new CourseContentManager();

    public static CourseContentManager getInstance()
    {
        return INSTANCE;
    }
}
