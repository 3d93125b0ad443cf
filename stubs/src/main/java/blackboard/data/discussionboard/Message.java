// Stand-in for the host's discussion message bean: a thread or a reply (ParentId), with its attachment,
// responses and tags when loaded with them; values in the attribute map.
package blackboard.data.discussionboard;

import blackboard.base.FormattedText;
import blackboard.data.BbObject;
import blackboard.persist.Id;
import blackboard.platform.tagging.Tag;

import java.util.List;

public class Message extends BbObject
{
    public String getSubject() { return _bbAttributes.getString("Subject"); }
    public FormattedText getBody() { return safeText(_bbAttributes.getFormattedText("Body")); }
    public void setBody(FormattedText value) { _bbAttributes.setFormattedText("Body", value); }
    public Id getForumId() { return _bbAttributes.getSafeId("ForumId"); }
    public void setForumId(Id value) { _bbAttributes.setId("ForumId", value); }
    public Id getParentId() { return _bbAttributes.getSafeId("ParentId"); }
    public void setParentId(Id value) { _bbAttributes.setId("ParentId", value); }
    public Id getUserId() { return _bbAttributes.getSafeId("UserId"); }
    public void setUserId(Id value) { _bbAttributes.setId("UserId", value); }
    public void setPostedName(String value) { _bbAttributes.setString("PostedName", value); }
    public boolean getPostAsAnonymous() { return _bbAttributes.getSafeBoolean("PostAsAnonymous"); }
    public void setPostAsAnonymous(boolean value) { _bbAttributes.setBoolean("PostAsAnonymous", value); }
    public boolean getIsFromCartridge() { return _bbAttributes.getSafeBoolean("IsFromCartridge"); }
    public void setIsFromCartridge(boolean value) { _bbAttributes.setBoolean("IsFromCartridge", value); }
    public String getLinkRefId() { return _bbAttributes.getString("LinkRefId"); }
    public MessageAttachment getAttachment() { return (MessageAttachment) _bbAttributes.getBbObject("Attachment"); }
    public void setAttachment(MessageAttachment value) { _bbAttributes.setBbObject("Attachment", value); }
    @SuppressWarnings("unchecked")
    public List<Message> getResponses() { return (List<Message>) _bbAttributes.getObject("Responses"); }
    public void setResponses(List<Message> value) { _bbAttributes.setObject("Responses", value); }
    @SuppressWarnings("unchecked")
    public List<Tag> getTags() { return (List<Tag>) _bbAttributes.getObject("Tags"); }
    public void setTags(List<Tag> value) { _bbAttributes.setObject("Tags", value); }

    /** A text value that is never null: an absent text reads as empty. */
    static FormattedText safeText(FormattedText text)
    {
        return text == null ? new FormattedText("", FormattedText.Type.HTML) : text;
    }
}
