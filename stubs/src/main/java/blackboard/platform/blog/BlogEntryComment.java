// Stand-in for the host's blog entry comment bean: values in the attribute map.
package blackboard.platform.blog;

import blackboard.data.BbObject;
import blackboard.persist.Id;

public class BlogEntryComment extends BbObject
{
    public void setBlogEntryId(Id value) { _bbAttributes.setId("BlogEntryId", value); }
    public Id getCreatorCourseUserId() { return _bbAttributes.getSafeId("CreatorCourseUserId"); }
    public void setCreatorCourseUserId(Id value) { _bbAttributes.setId("CreatorCourseUserId", value); }
}
