// Stand-in for the host's blog grading manager: keeps a graded blog's points on the blog in the stand-in store.
// The host would also make the blog's grade column; the stand-in makes none.
package blackboard.platform.blog;

import blackboard.platform.blog.impl.BlogDAO;

public class BlogGradeManager
{
    public void saveBlogGradeInformation(Blog blog, float points)
    {
        blog.setPoints(points);
        BlogDAO.get().persist(blog);
    }
}
