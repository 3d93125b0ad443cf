// Stand-in for the host's blog XML loader: reads a packaged blog (blog, entries, comments, attachment records).
package blackboard.platform.blog;

import blackboard.persist.impl.xml.GenericXmlLoader;

public class BlogXmlLoader extends GenericXmlLoader<CXBlog>
{
}
