// Stand-in for the host's course navigation setting XML loader: reads course navigation setting beans written by CourseNavigationItemXmlPersister.
package blackboard.persist.navigation;

import blackboard.data.navigation.CourseNavigationItem;
import blackboard.persist.impl.xml.GenericXmlLoader;

public class CourseNavigationItemXmlLoader extends GenericXmlLoader<CourseNavigationItem>
{
}
