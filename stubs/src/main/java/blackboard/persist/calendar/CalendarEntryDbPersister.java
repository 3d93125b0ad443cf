// Stand-in for the host's calendar entry persister over the stand-in store.
package blackboard.persist.calendar;

import blackboard.data.calendar.CalendarEntry;
import blackboard.persist.impl.GenericDbPersister;

public class CalendarEntryDbPersister extends GenericDbPersister<CalendarEntry>
{
    public CalendarEntryDbPersister()
    {
        super(CalendarEntry.class);
    }
}
