// Stand-in for the host's content system service factory.
package blackboard.platform.contentsystem.service;

public class ContentSystemServiceFactory
{
    private static final ContentSystemService INSTANCE = new ContentSystemService();

    public static ContentSystemService getInstance()
    {
        return INSTANCE;
    }
}
