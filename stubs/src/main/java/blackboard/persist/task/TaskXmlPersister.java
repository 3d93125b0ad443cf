// Stand-in for the host's task XML persister: writes task beans in the stand-in's XML format.
package blackboard.persist.task;

import blackboard.data.task.Task;
import blackboard.persist.impl.xml.GenericXmlPersister;

public class TaskXmlPersister extends GenericXmlPersister<Task>
{
}
