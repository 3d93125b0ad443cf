// Stand-in for the host's task progress XML persister: writes task progress beans in the stand-in's XML format.
package blackboard.persist.task;

import blackboard.data.task.TaskProgress;
import blackboard.persist.impl.xml.GenericXmlPersister;

public class TaskProgressXmlPersister extends GenericXmlPersister<TaskProgress>
{
}
