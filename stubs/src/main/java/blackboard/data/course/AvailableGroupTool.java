// Stand-in for the host's available group tool bean: a tool (application handle) made available to a group.
package blackboard.data.course;

import blackboard.data.BbObject;
import blackboard.persist.Id;

public class AvailableGroupTool extends BbObject
{
    public Id getGroupId() { return _bbAttributes.getSafeId("GroupId"); }
    public void setGroupId(Id value) { _bbAttributes.setId("GroupId", value); }
    public String getApplicationHandle() { return _bbAttributes.getString("ApplicationHandle"); }
}
