// Stand-in for the host's announcement manager factory: one manager per process.
package blackboard.platform.announcement.service;

public class AnnouncementManagerExFactory
{
    private static final AnnouncementManagerEx INSTANCE = new AnnouncementManagerEx();

    public static AnnouncementManagerEx getInstance()
    {
        return INSTANCE;
    }
}
