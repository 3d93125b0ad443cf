// Stand-in for the host's course application setting XML persister: writes course application setting beans in the stand-in's XML format.
package blackboard.persist.navigation;

import blackboard.data.navigation.CourseNavigationApplication;
import blackboard.persist.impl.xml.GenericXmlPersister;

public class CourseNavigationApplicationXmlPersister extends GenericXmlPersister<CourseNavigationApplication>
{
}
