// Stand-in for the host's grade store access: grades in the stand-in store. Recalculating a grade takes the score
// ("Score" in the attribute map) of its latest attempt that has one; a grade without scored attempts keeps its own.
package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;
import blackboard.platform.gradebook2.GradeDetail;

public class GradeDetailDAO extends StoreDAO<GradeDetail>
{
    private static final GradeDetailDAO INSTANCE = new GradeDetailDAO();

    private GradeDetailDAO()
    {
        super(GradeDetail.class);
    }

    public static GradeDetailDAO get()
    {
        return INSTANCE;
    }

    public void updateGrade(Id gradeId)
    {
        GradeDetail grade = loadById(gradeId);
        Object score = null;
        for (FullAttempt attempt : FullAttemptDAO.get().loadWhere(a -> sameKey(a.getGradeId(), gradeId)))
        {
            if (attempt.getBbAttributes().getObject("Score") != null)
            {
                score = attempt.getBbAttributes().getObject("Score");
            }
        }
        if (score != null)
        {
            grade.getBbAttributes().setObject("Score", score);
            persist(grade);
        }
    }
}
