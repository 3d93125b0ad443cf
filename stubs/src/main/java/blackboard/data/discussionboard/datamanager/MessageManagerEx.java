// Stand-in for the host's message manager: tags messages in the stand-in store.
package blackboard.data.discussionboard.datamanager;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DbStore;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.tagging.Tag;

public class MessageManagerEx
{
    private static final DbObjectMap TAGS = new DbObjectMap(Tag.class);

    /** Adds the tag to the message, once: a message holds each tag value at most once. */
    public void addTagToMessage(Id messageId, String value) throws PersistenceException
    {
        for (Tag tag : DbStore.<Tag>loadAll(TAGS, null))
        {
            if (tag.getMessageId().equals(messageId) && tag.getValue().equals(value))
            {
                return;
            }
        }
        Tag tag = new Tag();
        tag.setMessageId(messageId);
        tag.setValue(value);
        DbStore.persist(TAGS, tag, null);
    }
}
