// Stand-in for the host's conference loader over the stand-in store. The host gives every course and every
// group one conference; the stand-in makes that conference the first time it is looked up (the course or
// group must exist in the store).
package blackboard.persist.discussionboard;

import blackboard.data.course.Course;
import blackboard.data.course.Group;
import blackboard.data.discussionboard.Conference;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DbStore;
import blackboard.persist.impl.GenericDbLoader;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.Connection;
import java.util.List;

public class ConferenceDbLoader extends GenericDbLoader<Conference>
{
    private static final DbObjectMap MAP = new DbObjectMap(Conference.class);

    public ConferenceDbLoader()
    {
        super(Conference.class);
    }

    /** The course's own conference (not a group's). */
    public Conference loadByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException
    {
        List<Conference> found = loadWhere(c -> c.getCourseId().equals(courseId) && !c.getGroupId().isSet(), con);
        if (!found.isEmpty())
        {
            return found.get(0);
        }
        for (Course course : DbStore.<Course>loadAll(new DbObjectMap(Course.class), con))
        {
            if (course.getId().equals(courseId))
            {
                return create(courseId, Id.UNSET_ID, course.getTitle(), con);
            }
        }
        throw new KeyNotFoundException("No course " + courseId + " for a conference");
    }

    public Conference loadByGroupId(Id groupId, Connection con) throws KeyNotFoundException, PersistenceException
    {
        List<Conference> found = loadWhere("GroupId", groupId, con);
        if (!found.isEmpty())
        {
            return found.get(0);
        }
        for (Group group : DbStore.<Group>loadAll(new DbObjectMap(Group.class), con))
        {
            if (group.getId().equals(groupId))
            {
                return create(group.getCourseId(), groupId, group.getTitle(), con);
            }
        }
        throw new KeyNotFoundException("No group " + groupId + " for a conference");
    }

    /** The course's conference and those of its groups. */
    public List<Conference> loadAllByCourseId(Id courseId, Connection con) throws PersistenceException
    {
        loadByCourseId(courseId, con);
        return loadWhere("CourseId", courseId, con);
    }

    private static Conference create(Id courseId, Id groupId, String title, Connection con) throws PersistenceException
    {
        Conference conf = new Conference();
        conf.setCourseId(courseId);
        conf.setGroupId(groupId);
        conf.setTitle(title);
        DbStore.persist(MAP, conf, con);
        return conf;
    }
}
