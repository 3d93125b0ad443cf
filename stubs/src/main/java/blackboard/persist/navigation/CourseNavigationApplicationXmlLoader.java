// Stand-in for the host's course application setting XML loader: reads course application setting beans written by CourseNavigationApplicationXmlPersister.
package blackboard.persist.navigation;

import blackboard.data.navigation.CourseNavigationApplication;
import blackboard.persist.impl.xml.GenericXmlLoader;

public class CourseNavigationApplicationXmlLoader extends GenericXmlLoader<CourseNavigationApplication>
{
}
