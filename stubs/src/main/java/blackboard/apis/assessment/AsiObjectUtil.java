// Stand-in for the host's assessment utility. The keyword upgrade rewrites keywords kept in an older form by
// earlier host versions; the stand-in store only ever holds the current form, so there is nothing to rewrite.
package blackboard.apis.assessment;

import blackboard.data.course.Course;
import blackboard.persist.PersistenceException;

public final class AsiObjectUtil
{
    private AsiObjectUtil()
    {
    }

    public static void forceUpgradeAssessmentKeywords(Course course) throws PersistenceException
    {
        // Nothing stored in an older keyword form: see the top comment.
    }
}
