// Stand-in for the host's group membership bean: a course membership in a group.
package blackboard.data.course;

import blackboard.data.BbObject;
import blackboard.persist.Id;

public class GroupMembership extends BbObject
{
    public Id getGroupId() { return _bbAttributes.getSafeId("GroupId"); }
    public void setGroupId(Id value) { _bbAttributes.setId("GroupId", value); }
    public Id getCourseMembershipId() { return _bbAttributes.getSafeId("CourseMembershipId"); }
    public void setCourseMembershipId(Id value) { _bbAttributes.setId("CourseMembershipId", value); }
}
