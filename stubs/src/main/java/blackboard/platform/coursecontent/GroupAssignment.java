// Stand-in for the host's group assignment bean: a content item assigned to a group.
package blackboard.platform.coursecontent;

import blackboard.data.BbObject;
import blackboard.persist.Id;

public class GroupAssignment extends BbObject
{
    public Id getContentId() { return _bbAttributes.getSafeId("ContentId"); }
    public void setContentId(Id value) { _bbAttributes.setId("ContentId", value); }
    public Id getGroupId() { return _bbAttributes.getSafeId("GroupId"); }
    public void setGroupId(Id value) { _bbAttributes.setId("GroupId", value); }
}
