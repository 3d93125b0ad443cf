// Stand-in for the host's announcement persister over the stand-in store. A "simple" persist stores just the
// announcement; the stand-in has nothing else to store with it.
package blackboard.persist.announcement;

import blackboard.data.ValidationException;
import blackboard.data.announcement.Announcement;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.GenericDbPersister;

import java.sql.Connection;

public class AnnouncementDbPersister extends GenericDbPersister<Announcement>
{
    public AnnouncementDbPersister()
    {
        super(Announcement.class);
    }

    public void persistSimple(Announcement announcement, Connection con) throws ValidationException, PersistenceException
    {
        persist(announcement, con);
    }
}
