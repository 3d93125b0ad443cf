// Stand-in for the host's content area switches: an area of the stand-in content system is enabled
// when its top-level folder exists or can be made.
package blackboard.cms.managecontentarea;

import blackboard.cms.xythos.XythosUtil;

import java.io.File;

public class ContentAreaUtil
{
    public static boolean isContentAreaEnabled(String tldName)
    {
        File dir = XythosUtil.toFile(tldName);
        return dir.isDirectory() || dir.mkdirs();
    }
}
