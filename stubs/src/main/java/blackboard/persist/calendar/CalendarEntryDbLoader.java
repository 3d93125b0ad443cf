// Stand-in for the host's calendar entry loader: reads the calendar entry rows stored for a course.
package blackboard.persist.calendar;

import blackboard.data.calendar.CalendarEntry;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.GenericDbLoader;

import java.sql.Connection;
import java.util.List;

public class CalendarEntryDbLoader extends GenericDbLoader<CalendarEntry>
{
    public CalendarEntryDbLoader()
    {
        super(CalendarEntry.class);
    }

    public List<CalendarEntry> loadByCourseId(Id courseId, Connection con) throws PersistenceException
    {
        return loadWhere("CourseId", courseId, con);
    }
}
