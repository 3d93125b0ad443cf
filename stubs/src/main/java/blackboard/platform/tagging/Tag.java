// Stand-in for the host's tag bean: a tag value on one message (MessageId), in the attribute map.
package blackboard.platform.tagging;

import blackboard.data.BbObject;
import blackboard.persist.Id;

public class Tag extends BbObject
{
    public String getValue() { return _bbAttributes.getString("Value"); }
    public void setValue(String value) { _bbAttributes.setString("Value", value); }
    public Id getMessageId() { return _bbAttributes.getSafeId("MessageId"); }
    public void setMessageId(Id value) { _bbAttributes.setId("MessageId", value); }
}
