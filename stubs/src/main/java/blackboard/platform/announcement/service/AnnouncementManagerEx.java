// Stand-in for the host's announcement manager: a course's stored announcements.
package blackboard.platform.announcement.service;

import blackboard.data.announcement.Announcement;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DbStore;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.util.ArrayList;
import java.util.List;

public class AnnouncementManagerEx
{
    AnnouncementManagerEx()
    {
    }

    /** Every stored announcement of the course; the flag does not narrow the stand-in's answer. */
    public List<Announcement> loadExtendedByCourse(Id courseId, boolean availableOnly) throws PersistenceException
    {
        List<Announcement> result = new ArrayList<>();
        for (Announcement announcement : DbStore.<Announcement>loadAll(new DbObjectMap(Announcement.class), null))
        {
            if (courseId.equals(announcement.getBbAttributes().getObject("CourseId")))
            {
                result.add(announcement);
            }
        }
        return result;
    }
}
