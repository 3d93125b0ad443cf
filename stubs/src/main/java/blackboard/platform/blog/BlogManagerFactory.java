// Stand-in for the host's blog manager factory: hands out the plain blog manager.
package blackboard.platform.blog;

public class BlogManagerFactory
{
    public static BlogManager getInstanceNoTransaction()
    {
        return new BlogManager();
    }
}
