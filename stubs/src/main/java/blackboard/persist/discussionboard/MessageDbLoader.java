// Stand-in for the host's message loader over the stand-in store: a forum's threads as a tree of responses,
// with their attachments and tags.
package blackboard.persist.discussionboard;

import blackboard.data.discussionboard.Message;
import blackboard.data.discussionboard.MessageAttachment;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceServiceFactory;
import blackboard.persist.impl.DbStore;
import blackboard.persist.impl.GenericDbLoader;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.tagging.Tag;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class MessageDbLoader extends GenericDbLoader<Message>
{
    public static final class Default
    {
        public static MessageDbLoader getInstance() throws PersistenceException
        {
            return (MessageDbLoader) PersistenceServiceFactory.getInstance().getDbPersistenceManager().getLoader("MessageDbLoader");
        }
    }

    public MessageDbLoader()
    {
        super(Message.class);
    }

    /**
     * The forum's top-level threads (no parent), in stored order, each with its tags; with loadResponses each
     * message holds its replies (as a tree), with loadAttachments each message holds its attachment.
     */
    public List<Message> loadByForumId(Id forumId, Connection con, boolean loadResponses, boolean loadAttachments)
            throws PersistenceException
    {
        List<Message> messages = loadWhere("ForumId", forumId, con);
        Map<Id, List<Message>> children = new HashMap<>();
        Map<Id, List<Tag>> tags = new HashMap<>();
        Map<Id, MessageAttachment> attachments = new HashMap<>();
        for (Message m : messages)
        {
            children.computeIfAbsent(m.getParentId(), k -> new ArrayList<>()).add(m);
        }
        for (Tag tag : DbStore.<Tag>loadAll(new DbObjectMap(Tag.class), con))
        {
            tags.computeIfAbsent(tag.getMessageId(), k -> new ArrayList<>()).add(tag);
        }
        if (loadAttachments)
        {
            for (MessageAttachment a : DbStore.<MessageAttachment>loadAll(new DbObjectMap(MessageAttachment.class), con))
            {
                attachments.put(a.getParentMsgId(), a);
            }
        }
        for (Message m : messages)
        {
            m.setTags(tags.get(m.getId()));
            m.setAttachment(attachments.get(m.getId()));
            m.setResponses(loadResponses ? children.get(m.getId()) : null);
        }
        return children.getOrDefault(Id.UNSET_ID, new ArrayList<>());
    }

    /** The top-level thread with this link reference, or null when there is none. */
    public Message loadThreadByLinkRefId(String linkRefId) throws PersistenceException
    {
        List<Message> found = loadWhere(m -> !m.getParentId().isSet() && Objects.equals(m.getLinkRefId(), linkRefId), null);
        return found.isEmpty() ? null : found.get(0);
    }
}
