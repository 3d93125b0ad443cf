// Stand-in for the host's task progress XML loader: reads task progress beans written by TaskProgressXmlPersister.
package blackboard.persist.task;

import blackboard.data.task.TaskProgress;
import blackboard.persist.impl.xml.GenericXmlLoader;

public class TaskProgressXmlLoader extends GenericXmlLoader<TaskProgress>
{
}
