// Stand-in for the host's staff information loader: a course's entries come as a tree, parents first.
package blackboard.persist.content;

import blackboard.data.content.StaffInfo;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.GenericDbLoader;

import java.sql.Connection;
import java.util.List;

public class StaffInfoDbLoader extends GenericDbLoader<StaffInfo>
{
    public StaffInfoDbLoader()
    {
        super(StaffInfo.class);
    }

    /** The course's entries: its top folder first, each folder before its contents. */
    public List<StaffInfo> loadByCourseId(Id courseId, Connection con) throws PersistenceException
    {
        return BbTree.preOrder(loadWhere("CourseId", courseId, con), StaffInfo::getParentId);
    }

    /** The id of the course's top folder (the folder without a parent). */
    public Id lookupTopFolderId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException
    {
        return loadOne(s -> s.getIsFolder() && !s.getParentId().isSet() && s.getCourseId().equals(courseId), con, courseId).getId();
    }
}
