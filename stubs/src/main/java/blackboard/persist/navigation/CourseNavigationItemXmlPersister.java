// Stand-in for the host's course navigation setting XML persister: writes course navigation setting beans in the stand-in's XML format.
package blackboard.persist.navigation;

import blackboard.data.navigation.CourseNavigationItem;
import blackboard.persist.impl.xml.GenericXmlPersister;

public class CourseNavigationItemXmlPersister extends GenericXmlPersister<CourseNavigationItem>
{
}
