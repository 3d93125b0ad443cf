// Stand-in for the host's calendar entry XML loader: reads calendar entry beans written by CalendarEntryXmlPersister.
package blackboard.persist.calendar;

import blackboard.data.calendar.CalendarEntry;
import blackboard.persist.impl.xml.GenericXmlLoader;

public class CalendarEntryXmlLoader extends GenericXmlLoader<CalendarEntry>
{
}
