// Stand-in for the host's blog grading manager factory: hands out the plain blog grading manager.
package blackboard.platform.blog;

public class BlogGradeManagerFactory
{
    public static BlogGradeManager getInstance()
    {
        return new BlogGradeManager();
    }
}
