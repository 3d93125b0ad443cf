// Stand-in for the host's group entry of a membership criterion (by CriteriaId).
package blackboard.data.content.avlrule;

import blackboard.data.BbObject;
import blackboard.persist.Id;

public class ACLGroupPredicate extends BbObject
{
    public Id getCriteriaId() { return _bbAttributes.getSafeId("CriteriaId"); }
    public void setCriteriaId(Id value) { _bbAttributes.setId("CriteriaId", value); }
    public Id getGroupId() { return _bbAttributes.getSafeId("GroupId"); }
    public void setGroupId(Id value) { _bbAttributes.setId("GroupId", value); }
}
