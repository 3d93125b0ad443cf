// Stand-in for the host's group membership bean: a course membership in a group; it is not stored without both.
package blackboard.data.course;

import blackboard.data.BbObject;
import blackboard.data.ValidationException;
import blackboard.persist.Id;

public class GroupMembership extends BbObject
{
    public Id getGroupId() { return _bbAttributes.getSafeId("GroupId"); }
    public void setGroupId(Id value) { _bbAttributes.setId("GroupId", value); }
    public Id getCourseMembershipId() { return _bbAttributes.getSafeId("CourseMembershipId"); }
    public void setCourseMembershipId(Id value) { _bbAttributes.setId("CourseMembershipId", value); }

    @Override
    public void validate() throws ValidationException
    {
        if (!getGroupId().isSet() || !getCourseMembershipId().isSet())
        {
            throw new ValidationException("A group membership needs its group and its course membership");
        }
    }
}
