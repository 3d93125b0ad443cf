// Stand-in for the host's message attachment persister: stores attachments in the stand-in store.
package blackboard.persist.discussionboard;

import blackboard.data.discussionboard.MessageAttachment;
import blackboard.persist.impl.GenericDbPersister;

public class MessageAttachmentDbPersister extends GenericDbPersister<MessageAttachment>
{
    public MessageAttachmentDbPersister()
    {
        super(MessageAttachment.class);
    }
}
