// Stand-in for the host's course menu entry XML loader: reads course menu entry beans written by CourseTocXmlPersister.
package blackboard.persist.navigation;

import blackboard.data.navigation.CourseToc;
import blackboard.persist.impl.xml.GenericXmlLoader;

public class CourseTocXmlLoader extends GenericXmlLoader<CourseToc>
{
}
