// Stand-in for the host's blog file manager: each entry's files sit in post/<entry id> under the blog's
// folder, where the blog import looks for them.
package blackboard.platform.filesystem.manager;

import blackboard.platform.blog.BlogEntry;

import java.io.File;

public class BlogFileManager extends FileManager
{
    public String getEntryPathRelativeToBlogDir(BlogEntry entry)
    {
        return "post" + File.separator + entry.getId().toExternalString();
    }
}
