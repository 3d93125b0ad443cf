// Stand-in for the host's collaboration session bean: values in the attribute map.
package blackboard.collab.data;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

public class CollabSession extends BbObject
{
    public static final DataType DATA_TYPE = new DataType(CollabSession.class);

    public String getTitle() { return _bbAttributes.getString("Title"); }
    public void setCourseId(Id value) { _bbAttributes.setId("CourseId", value); }
    public Id getGroupId() { return _bbAttributes.getSafeId("GroupId"); }
    public void setGroupId(Id value) { _bbAttributes.setId("GroupId", value); }
    public Id getToolTypeId() { return _bbAttributes.getSafeId("ToolTypeId"); }
    public void setToolTypeId(Id value) { _bbAttributes.setId("ToolTypeId", value); }
    public void setVcServerId(Id value) { _bbAttributes.setId("VcServerId", value); }
}
