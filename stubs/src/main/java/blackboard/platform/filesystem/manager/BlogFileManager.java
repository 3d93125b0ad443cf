// Stand-in for the host's blog file manager: each entry's files sit in a folder named by the entry's id.
package blackboard.platform.filesystem.manager;

import blackboard.platform.blog.BlogEntry;

public class BlogFileManager extends FileManager
{
    public String getEntryPathRelativeToBlogDir(BlogEntry entry)
    {
        return entry.getId().toExternalString();
    }
}
