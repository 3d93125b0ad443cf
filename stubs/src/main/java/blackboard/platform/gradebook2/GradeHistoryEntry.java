// Stand-in for the host's grade history entry: one recorded grade change, in the attribute map.
package blackboard.platform.gradebook2;

import blackboard.data.BbObject;
import blackboard.persist.Id;

public class GradeHistoryEntry extends BbObject
{
    public Id getGradableItemId() { return _bbAttributes.getSafeId("GradableItemId"); }
    public void setGradableItemId(Id value) { _bbAttributes.setId("GradableItemId", value); }
    public Id getUserId() { return _bbAttributes.getSafeId("UserId"); }
    public void setUserId(Id value) { _bbAttributes.setId("UserId", value); }
    public Id getModifierId() { return _bbAttributes.getSafeId("ModifierId"); }
    public void setModifierId(Id value) { _bbAttributes.setId("ModifierId", value); }
}
