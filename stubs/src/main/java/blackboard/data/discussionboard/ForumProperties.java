// Stand-in for the host's forum settings bean: the settings of one forum, in the attribute map.
package blackboard.data.discussionboard;

import blackboard.data.BbObject;
import blackboard.persist.Id;

public class ForumProperties extends BbObject
{
    public Id getForumId() { return _bbAttributes.getSafeId("ForumId"); }
    public void setForumId(Id value) { _bbAttributes.setId("ForumId", value); }
}
