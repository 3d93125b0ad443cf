// Stand-in for the host's proxy tool notifications. They go to remote tools, which the stand-in cannot reach:
// each notification, sent or deferred, is logged to the default log as not delivered and answers false.
package blackboard.platform.proxytool;

import blackboard.persist.Id;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.proxytool.dao.ProxyTool;

public class ProxyToolUtil
{
    private static final ProxyToolUtil INSTANCE = new ProxyToolUtil();

    public static ProxyToolUtil getInstance()
    {
        return INSTANCE;
    }

    public String buildDefaultProxyToolApplicationName(String vendor, String program)
    {
        return vendor + "-" + program;
    }

    public boolean sendContentExported(ProxyTool tool, Id handlerId, Id courseId, Id contentId, String packageId, boolean exact)
    {
        return notDelivered("content exported", tool.get_baseurl());
    }

    public boolean sendContentImported(ProxyTool tool, String handle, Id handlerId, Id courseId, Id contentId, String packageId,
            boolean exact)
    {
        return notDelivered("content imported", tool.get_baseurl());
    }

    public boolean deferSendContentImported(String vendor, String program, String handle, Id courseId, Id contentId,
            String packageId, boolean exact, Object extra)
    {
        return notDelivered("deferred content imported", buildDefaultProxyToolApplicationName(vendor, program));
    }

    public boolean sendCourseExported(ProxyTool tool, Id courseId, String packageId, boolean exact)
    {
        return notDelivered("course exported", tool.get_baseurl());
    }

    public boolean sendCourseImported(ProxyTool tool, Id courseId, String packageId, boolean exact)
    {
        return notDelivered("course imported", tool.get_baseurl());
    }

    public boolean deferSendCourseImported(String vendor, String program, Id courseId, String packageId, boolean exact,
            Object extra)
    {
        return notDelivered("deferred course imported", buildDefaultProxyToolApplicationName(vendor, program));
    }

    public boolean sendGroupExported(ProxyTool tool, String courseId, Id groupId, String packageId, boolean exact)
    {
        return notDelivered("group exported", tool.get_baseurl());
    }

    public boolean sendGroupImported(ProxyTool tool, Id courseId, String packageId, boolean exact, Id oldGroupId,
            Id newGroupId)
    {
        return notDelivered("group imported", tool.get_baseurl());
    }

    public boolean deferSendGroupImported(String vendor, String program, Id courseId, String packageId, boolean exact,
            Id oldGroupId, Id newGroupId, Object extra)
    {
        return notDelivered("deferred group imported", buildDefaultProxyToolApplicationName(vendor, program));
    }

    private static boolean notDelivered(String notification, String tool)
    {
        LogServiceFactory.getInstance().logWarning("Stand-in host: the " + notification + " notification to proxy tool "
                + tool + " is not delivered (the stand-in cannot reach remote tools)");
        return false;
    }
}
