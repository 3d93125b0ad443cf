// Stand-in for the host's content system settings. The stand-in content system sets no default
// course or organization quota: both answer -1, "not specified".
package blackboard.cms.util;

public class CSConfig
{
    public static long getDefaultCourseQuotaInBytes()
    {
        return -1;
    }

    public static long getDefaultOrgQuotaInBytes()
    {
        return -1;
    }
}
