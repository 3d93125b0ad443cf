// Stand-in for the host's calendar entry XML persister: writes calendar entry beans in the stand-in's XML format.
package blackboard.persist.calendar;

import blackboard.data.calendar.CalendarEntry;
import blackboard.persist.impl.xml.GenericXmlPersister;

public class CalendarEntryXmlPersister extends GenericXmlPersister<CalendarEntry>
{
}
