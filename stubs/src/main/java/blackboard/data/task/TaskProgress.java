// Stand-in for the host's task progress bean: one user's status on one task.
package blackboard.data.task;

import blackboard.data.BbObject;
import blackboard.persist.Id;

public class TaskProgress extends BbObject
{
    public Id getTaskId() { return _bbAttributes.getSafeId("TaskId"); }
    public void setTaskId(Id value) { _bbAttributes.setId("TaskId", value); }
    public Id getUserId() { return _bbAttributes.getSafeId("UserId"); }
    public void setUserId(Id value) { _bbAttributes.setId("UserId", value); }
}
