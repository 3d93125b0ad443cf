// Stand-in for the host's per-user message state bean (read, flagged...): values in the attribute map.
package blackboard.data.discussionboard;

import blackboard.data.BbObject;
import blackboard.persist.Id;

public class UserMsgState extends BbObject
{
    public Id getMsgMainId() { return _bbAttributes.getSafeId("MsgMainId"); }
    public void setMsgMainId(Id value) { _bbAttributes.setId("MsgMainId", value); }
    public Id getUserId() { return _bbAttributes.getSafeId("UserId"); }
    public void setUserId(Id value) { _bbAttributes.setId("UserId", value); }
}
