// Stand-in for the host's blog entry attachment bean (the file itself lives in the entry's folder).
package blackboard.platform.blog;

import blackboard.data.BbObject;
import blackboard.persist.Id;

public class BlogEntryFile extends BbObject
{
    public void setBlogEntryId(Id value) { _bbAttributes.setId("BlogEntryId", value); }
}
