// Stand-in for the host's attempt file loader over the stand-in store.
package blackboard.persist.gradebook.ext;

import blackboard.data.gradebook.impl.AttemptFile;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.GenericDbLoader;
import blackboard.platform.gradebook2.impl.FullAttempt;
import blackboard.platform.gradebook2.impl.FullAttemptDAO;
import blackboard.platform.gradebook2.impl.GradeDetailDAO;
import blackboard.platform.gradebook2.impl.StoreDAO;

import java.sql.Connection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AttemptFileDbLoader extends GenericDbLoader<AttemptFile>
{
    public AttemptFileDbLoader()
    {
        super(AttemptFile.class);
    }

    /** The files of the attempts at the grades of the column (the outcome definition). */
    public List<AttemptFile> loadByOutcomeDefinitionId(Id outcomeDefinitionId, Connection con) throws PersistenceException
    {
        Set<String> gradeKeys = new HashSet<>();
        GradeDetailDAO.get().loadWhere(g -> StoreDAO.sameKey(g.getGradableItemId(), outcomeDefinitionId))
                .forEach(grade -> gradeKeys.add(grade.getId().toExternalString()));
        Set<String> attemptKeys = new HashSet<>();
        for (FullAttempt attempt : FullAttemptDAO.get().loadWhere(a -> gradeKeys.contains(a.getGradeId().toExternalString())))
        {
            attemptKeys.add(attempt.getId().toExternalString());
        }
        return loadWhere(file -> attemptKeys.contains(file.getAttemptId().toExternalString()), con);
    }
}
