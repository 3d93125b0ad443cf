// Stand-in for the host's announcement XML loader: reads announcement beans written by AnnouncementXmlPersister.
package blackboard.persist.announcement;

import blackboard.data.announcement.Announcement;
import blackboard.persist.impl.xml.GenericXmlLoader;

public class AnnouncementXmlLoader extends GenericXmlLoader<Announcement>
{
}
