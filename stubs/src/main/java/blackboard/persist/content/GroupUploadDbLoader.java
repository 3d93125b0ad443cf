// Stand-in for the host's group upload loader: a course's group uploads are those of its groups.
package blackboard.persist.content;

import blackboard.data.content.GroupUpload;
import blackboard.data.course.Group;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.GenericDbLoader;

import java.sql.Connection;
import java.util.List;
import java.util.Set;

public class GroupUploadDbLoader extends GenericDbLoader<GroupUpload>
{
    public GroupUploadDbLoader()
    {
        super(GroupUpload.class);
    }

    public List<GroupUpload> loadByCourseId(Id courseId, Connection con) throws PersistenceException
    {
        Set<Id> groups = CourseObjects.idsOf(Group.class, courseId, con);
        return loadWhere(upload -> groups.contains(upload.getGroupId()), con);
    }
}
