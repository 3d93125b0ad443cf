// Stand-in for the host's group XML persister: writes group beans in the stand-in's XML format.
package blackboard.persist.course;

import blackboard.data.course.Group;
import blackboard.persist.impl.xml.GenericXmlPersister;

public class GroupXmlPersister extends GenericXmlPersister<Group>
{
}
