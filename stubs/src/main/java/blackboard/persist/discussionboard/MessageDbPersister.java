// Stand-in for the host's message persister: stores messages in the stand-in store.
package blackboard.persist.discussionboard;

import blackboard.data.discussionboard.Message;
import blackboard.persist.impl.GenericDbPersister;

public class MessageDbPersister extends GenericDbPersister<Message>
{
    public MessageDbPersister()
    {
        super(Message.class);
    }
}
