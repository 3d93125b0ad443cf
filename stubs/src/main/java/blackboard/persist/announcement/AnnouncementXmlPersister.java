// Stand-in for the host's announcement XML persister: writes announcement beans in the stand-in's XML format.
package blackboard.persist.announcement;

import blackboard.data.announcement.Announcement;
import blackboard.persist.impl.xml.GenericXmlPersister;

public class AnnouncementXmlPersister extends GenericXmlPersister<Announcement>
{
}
