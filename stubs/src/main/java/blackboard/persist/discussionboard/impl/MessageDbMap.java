// Stand-in for the host's message table map: the stand-in store's table of messages.
package blackboard.persist.discussionboard.impl;

import blackboard.data.discussionboard.Message;
import blackboard.persist.impl.mapping.DbObjectMap;

public class MessageDbMap
{
    public static final DbObjectMap MAP = new DbObjectMap(Message.class);
}
