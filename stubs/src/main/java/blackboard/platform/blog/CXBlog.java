// Stand-in for the host's packaged blog: a blog, its entries and its points, as a package holds it, plus the
// old-to-new entry id mapping an import fills in.
package blackboard.platform.blog;

import blackboard.data.BbObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CXBlog extends BbObject
{
    private final Map<String, String> _entryIdMapping = new HashMap<>();

    public Blog getBlog() { return (Blog) _bbAttributes.getBbObject("Blog"); }
    public void setBlog(Blog value) { _bbAttributes.setBbObject("Blog", value); }
    public String getPoints() { return _bbAttributes.getString("Points"); }
    public void setPoints(String value) { _bbAttributes.setString("Points", value); }
    public Map<String, String> getEntryIdMapping() { return _entryIdMapping; }

    @SuppressWarnings("unchecked")
    public List<CXBlogEntry> getEntries()
    {
        List<CXBlogEntry> value = (List<CXBlogEntry>) _bbAttributes.getObject("Entries");
        return value == null ? new ArrayList<>() : value;
    }

    public void setEntries(List<CXBlogEntry> value) { _bbAttributes.setObject("Entries", value); }
}
