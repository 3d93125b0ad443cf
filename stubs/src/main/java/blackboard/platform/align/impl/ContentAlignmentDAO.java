// Stand-in for the host's content alignment data access over the stand-in store; failures are unchecked.
package blackboard.platform.align.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.impl.DbStore;
import blackboard.persist.impl.GenericDbLoader;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.align.Alignment;

import java.util.List;

@SuppressWarnings("rawtypes")
public class ContentAlignmentDAO extends GenericDbLoader<Alignment>
{
    private static final ContentAlignmentDAO INSTANCE = new ContentAlignmentDAO();

    private ContentAlignmentDAO()
    {
        super(Alignment.class);
    }

    public static ContentAlignmentDAO getInstance()
    {
        return INSTANCE;
    }

    public List<Alignment> loadByAlignableContentId(Id contentId) throws PersistenceException
    {
        return loadWhere("AlignableContentId", contentId, null);
    }

    /** Stores the alignment, which names its standard by batch uid. */
    public void addAlignmentByBatchUID(Alignment<String> alignment)
    {
        try
        {
            DbStore.persist(new DbObjectMap(Alignment.class), alignment, null);
        }
        catch (PersistenceException e)
        {
            throw new PersistenceRuntimeException(e.getMessage(), e);
        }
    }
}
