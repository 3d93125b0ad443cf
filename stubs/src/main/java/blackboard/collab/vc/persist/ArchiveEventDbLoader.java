// Stand-in for the host's collaboration archive event loader over the stand-in store.
package blackboard.collab.vc.persist;

import blackboard.collab.vc.data.ArchiveEvent;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.GenericDbLoader;

import java.sql.Connection;
import java.util.List;

public class ArchiveEventDbLoader extends GenericDbLoader<ArchiveEvent>
{
    public ArchiveEventDbLoader()
    {
        super(ArchiveEvent.class);
    }

    public List<ArchiveEvent> loadByArchiveId(Id archiveId, Connection con) throws PersistenceException
    {
        return loadWhere("ArchiveId", archiveId, con);
    }
}
