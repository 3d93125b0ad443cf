// Stand-in for the host's extended document manager over the stand-in content system.
package blackboard.platform.contentsystem.manager;

import blackboard.cms.cxutil.CSFileRestorer;
import blackboard.cms.xythos.XythosUtil;
import blackboard.data.course.Course;

public class DocumentManagerEx extends DocumentManager
{
    /** The course's (or organization's) content system folder. */
    public String getHomeDirectory(Course course)
    {
        return CSFileRestorer.getHomeDirectory(course);
    }

    /** True when the path is a link to a content system file (by file id) rather than a course file. */
    public boolean accessedViaWebDAV(String path)
    {
        return XythosUtil.findXid(path) != null;
    }
}
