// Stand-in for the host's task XML loader: reads task beans written by TaskXmlPersister.
package blackboard.persist.task;

import blackboard.data.task.Task;
import blackboard.persist.impl.xml.GenericXmlLoader;

public class TaskXmlLoader extends GenericXmlLoader<Task>
{
}
