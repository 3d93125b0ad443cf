// Stand-in for the host's review status loader: a course's statuses are those of its content.
package blackboard.persist.content;

import blackboard.data.content.Content;
import blackboard.data.content.ContentStatus;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.GenericDbLoader;

import java.sql.Connection;
import java.util.List;
import java.util.Set;

public class ContentStatusDbLoader extends GenericDbLoader<ContentStatus>
{
    public ContentStatusDbLoader()
    {
        super(ContentStatus.class);
    }

    public List<ContentStatus> loadByCourseId(Id courseId, Connection con) throws PersistenceException
    {
        Set<Id> contents = CourseObjects.idsOf(Content.class, courseId, con);
        return loadWhere(status -> contents.contains(status.getContentId()), con);
    }
}
