// Stand-in for the host's message attachment bean: the file of one message (ParentMsgId), in the attribute map.
package blackboard.data.discussionboard;

import blackboard.data.BbFile;
import blackboard.data.BbObject;
import blackboard.persist.Id;

public class MessageAttachment extends BbObject
{
    public BbFile getFile() { return (BbFile) _bbAttributes.getObject("File"); }
    public void setFile(BbFile value) { _bbAttributes.setObject("File", value); }
    public Id getParentMsgId() { return _bbAttributes.getSafeId("ParentMsgId"); }
    public void setParentMsgId(Id value) { _bbAttributes.setId("ParentMsgId", value); }
}
