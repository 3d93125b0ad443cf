// Stand-in for the host's course menu entry XML persister: writes course menu entry beans in the stand-in's XML format.
package blackboard.persist.navigation;

import blackboard.data.navigation.CourseToc;
import blackboard.persist.impl.xml.GenericXmlPersister;

public class CourseTocXmlPersister extends GenericXmlPersister<CourseToc>
{
}
