// Stand-in for the host's group attempt (a group's attempt at a group assignment): its values in the attribute map.
package blackboard.platform.gradebook2;

import blackboard.data.BbObject;
import blackboard.persist.Id;

public class GroupAttempt extends BbObject
{
    public Id getGradableItemId() { return _bbAttributes.getSafeId("GradableItemId"); }
    public void setGradableItemId(Id value) { _bbAttributes.setId("GradableItemId", value); }
    public Id getGroupAssignmentId() { return _bbAttributes.getSafeId("GroupAssignmentId"); }
    public void setGroupAssignmentId(Id value) { _bbAttributes.setId("GroupAssignmentId", value); }
}
