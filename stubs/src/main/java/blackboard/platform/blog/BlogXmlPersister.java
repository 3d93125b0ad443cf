// Stand-in for the host's blog XML persister: writes the blog with the given entries and each entry's stored
// comments and attachment records, and the blog's points, in the stand-in's XML format.
package blackboard.platform.blog;

import blackboard.persist.impl.xml.GenericXmlPersister;
import blackboard.platform.blog.impl.BlogEntryCommentDAO;
import blackboard.platform.blog.impl.BlogEntryFileDAO;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

public class BlogXmlPersister extends GenericXmlPersister<CXBlog>
{
    public Element persist(Blog blog, Document doc, List<BlogEntry> entries)
    {
        CXBlog cxBlog = new CXBlog();
        cxBlog.setBlog(blog);
        cxBlog.setPoints(blog.getPoints() == null ? null : blog.getPoints().toString());
        List<CXBlogEntry> cxEntries = new ArrayList<>();
        for (BlogEntry entry : entries)
        {
            CXBlogEntry cxEntry = new CXBlogEntry();
            cxEntry.setEntry(entry);
            cxEntry.setComments(BlogEntryCommentDAO.get().loadByBlogEntryId(entry.getId()));
            cxEntry.setAttachments(BlogEntryFileDAO.get().loadByBlogEntryId(entry.getId()));
            cxEntries.add(cxEntry);
        }
        cxBlog.setEntries(cxEntries);
        return persist(cxBlog, doc);
    }
}
