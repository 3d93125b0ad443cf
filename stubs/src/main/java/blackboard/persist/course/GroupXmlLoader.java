// Stand-in for the host's group XML loader: reads group beans written by GroupXmlPersister.
package blackboard.persist.course;

import blackboard.data.course.Group;
import blackboard.persist.impl.xml.GenericXmlLoader;

public class GroupXmlLoader extends GenericXmlLoader<Group>
{
}
