// Stand-in for the host's alignable content data access over the stand-in store; failures are unchecked.
// The content's alignments are stored apart (ContentAlignmentDAO), not inside the content row.
package blackboard.platform.align.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.impl.DbStore;
import blackboard.persist.impl.GenericDbLoader;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.learningstandard.persist.AlignableContentWithAlignments;

import java.util.List;

public class AlignableContentDAO extends GenericDbLoader<AlignableContentWithAlignments>
{
    private static final AlignableContentDAO INSTANCE = new AlignableContentDAO();

    private AlignableContentDAO()
    {
        super(AlignableContentWithAlignments.class);
    }

    public static AlignableContentDAO getInstance()
    {
        return INSTANCE;
    }

    public List<AlignableContentWithAlignments> loadByCourseId(Id courseId) throws PersistenceException
    {
        return loadWhere("CourseId", courseId, null);
    }

    public void persist(AlignableContentWithAlignments content)
    {
        Object alignments = content.getBbAttributes().getObject(AlignableContentWithAlignments.ALIGNMENTS);
        content.getBbAttributes().setObject(AlignableContentWithAlignments.ALIGNMENTS, null);
        try
        {
            DbStore.persist(new DbObjectMap(AlignableContentWithAlignments.class), content, null);
        }
        catch (PersistenceException e)
        {
            throw new PersistenceRuntimeException(e.getMessage(), e);
        }
        finally
        {
            content.getBbAttributes().setObject(AlignableContentWithAlignments.ALIGNMENTS, alignments);
        }
    }
}
