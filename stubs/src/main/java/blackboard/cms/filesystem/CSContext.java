// Stand-in for the host's content system transaction. The stand-in content system writes folders at
// once and has no users, so commit, rollback and the super-user switch change nothing.
package blackboard.cms.filesystem;

import blackboard.cms.cxutil.CSFileRestorer;
import blackboard.cms.xythos.XythosUtil;
import blackboard.data.course.Course;

public class CSContext
{
    public static CSContext getContext()
    {
        return new CSContext();
    }

    public void isSuperUser(boolean superUser)
    {
    }

    /** The course's (or organization's) content system folder, made when missing. */
    public CSDirectory getCourseDirectory(Course course)
    {
        String path = CSFileRestorer.getHomeDirectory(course);
        XythosUtil.toFile(path).mkdirs();
        return new CSDirectory(path);
    }

    public void commit()
    {
    }

    public void rollback()
    {
    }
}
