// Stand-in for the host's user entry of a membership criterion (by CriteriaId).
package blackboard.data.content.avlrule;

import blackboard.data.BbObject;
import blackboard.persist.Id;

public class ACLUserPredicate extends BbObject
{
    public Id getCriteriaId() { return _bbAttributes.getSafeId("CriteriaId"); }
    public void setCriteriaId(Id value) { _bbAttributes.setId("CriteriaId", value); }
    public Id getUserId() { return _bbAttributes.getSafeId("UserId"); }
    public void setUserId(Id value) { _bbAttributes.setId("UserId", value); }
}
