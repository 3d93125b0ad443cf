// Stand-in for the host's collaboration archive event bean (a chat line, a whiteboard snapshot...): values in
// the attribute map (the project also reads Timestamp, TargetUserId, ParentEventId and TextArg there).
package blackboard.collab.vc.data;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.persist.Id;

public class ArchiveEvent extends BbObject
{
    public static final class Type extends BbEnum
    {
        private Type(String name) { super(name); }

        public static final Type CHAT = new Type("CHAT");
        public static final Type WHITEBOARD = new Type("WHITEBOARD");
    }

    public Type getEventType() { return (Type) _bbAttributes.getBbEnum("EventType"); }
    public void setEventType(Type value) { _bbAttributes.setBbEnum("EventType", value); }
    public int getEventId() { return _bbAttributes.getSafeInteger("EventId"); }
    public void setEventId(int value) { _bbAttributes.setInteger("EventId", value); }
    public Id getSourceUserId() { return _bbAttributes.getSafeId("SourceUserId"); }
    public void setSourceUserId(Id value) { _bbAttributes.setId("SourceUserId", value); }
    public void setArchiveId(Id value) { _bbAttributes.setId("ArchiveId", value); }
}
