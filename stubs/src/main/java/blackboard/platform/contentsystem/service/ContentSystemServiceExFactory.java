// Stand-in for the host's extended content system service factory.
package blackboard.platform.contentsystem.service;

public class ContentSystemServiceExFactory
{
    private static final ContentSystemServiceEx INSTANCE = new ContentSystemServiceEx();

    public static ContentSystemServiceEx getInstance()
    {
        return INSTANCE;
    }
}
