// Stand-in for the host's group sign-up sheet bean, kept per group.
package blackboard.data.course;

import blackboard.data.BbObject;
import blackboard.persist.Id;

public class GroupSignUpSheet extends BbObject
{
    public Id getGroupId() { return _bbAttributes.getSafeId("GroupId"); }
    public void setGroupId(Id value) { _bbAttributes.setId("GroupId", value); }
}
