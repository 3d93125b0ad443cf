// Stand-in for the host's discussion forum bean: values in the attribute map, its threads and properties too.
package blackboard.data.discussionboard;

import blackboard.base.FormattedText;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.List;

public class Forum extends BbObject
{
    public static final DataType DATA_TYPE = new DataType(Forum.class);

    public String getTitle() { return _bbAttributes.getString("Title"); }
    public FormattedText getDescription() { return Message.safeText(_bbAttributes.getFormattedText("Description")); }
    public void setDescription(FormattedText value) { _bbAttributes.setFormattedText("Description", value); }
    public Id getConferenceId() { return _bbAttributes.getSafeId("ConferenceId"); }
    public void setConferenceId(Id value) { _bbAttributes.setId("ConferenceId", value); }
    public ForumProperties getProperties() { return (ForumProperties) _bbAttributes.getBbObject("Properties"); }
    public void setProperties(ForumProperties value) { _bbAttributes.setBbObject("Properties", value); }
    @SuppressWarnings("unchecked")
    public List<Message> getTopLevelThreads() { return (List<Message>) _bbAttributes.getObject("TopLevelThreads"); }
    public void setTopLevelThreads(List<Message> value) { _bbAttributes.setObject("TopLevelThreads", value); }
}
