// Stand-in for the host's per-user forum settings bean: a user's role in a forum, in the attribute map.
package blackboard.data.discussionboard;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.persist.Id;

public class UserForumSettings extends BbObject
{
    public static final class ForumRole extends BbEnum
    {
        private ForumRole(String name) { super(name); }

        public static final ForumRole MANAGER = new ForumRole("MANAGER");
    }

    public Id getForumId() { return _bbAttributes.getSafeId("ForumId"); }
    public void setForumId(Id value) { _bbAttributes.setId("ForumId", value); }
    public Id getUserId() { return _bbAttributes.getSafeId("UserId"); }
    public void setUserId(Id value) { _bbAttributes.setId("UserId", value); }
    public void setForumRole(ForumRole value) { _bbAttributes.setBbEnum("ForumRole", value); }
}
