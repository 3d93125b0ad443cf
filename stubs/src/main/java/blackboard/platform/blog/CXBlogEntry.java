// Stand-in for the host's packaged blog entry: an entry with its attachments and comments, as a package holds it.
package blackboard.platform.blog;

import blackboard.data.BbObject;

import java.util.ArrayList;
import java.util.List;

public class CXBlogEntry extends BbObject
{
    public BlogEntry getEntry() { return (BlogEntry) _bbAttributes.getBbObject("Entry"); }
    public void setEntry(BlogEntry value) { _bbAttributes.setBbObject("Entry", value); }
    public List<BlogEntryFile> getAttachments() { return list("Attachments"); }
    public void setAttachments(List<BlogEntryFile> value) { _bbAttributes.setObject("Attachments", new ArrayList<>(value)); }
    public List<BlogEntryComment> getComments() { return list("Comments"); }
    public void setComments(List<BlogEntryComment> value) { _bbAttributes.setObject("Comments", new ArrayList<>(value)); }
    public boolean hasAttachments() { return !getAttachments().isEmpty(); }
    public boolean hasComments() { return !getComments().isEmpty(); }

    @SuppressWarnings("unchecked")
    private <T> List<T> list(String name)
    {
        List<T> value = (List<T>) _bbAttributes.getObject(name);
        return value == null ? new ArrayList<>() : value;
    }
}
