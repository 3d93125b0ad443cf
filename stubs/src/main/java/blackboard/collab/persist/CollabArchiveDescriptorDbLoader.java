// Stand-in for the host's collaboration archive descriptor loader over the stand-in store.
package blackboard.collab.persist;

import blackboard.collab.data.CollabArchiveDescriptor;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.GenericDbLoader;

import java.sql.Connection;
import java.util.List;

public class CollabArchiveDescriptorDbLoader extends GenericDbLoader<CollabArchiveDescriptor>
{
    public CollabArchiveDescriptorDbLoader()
    {
        super(CollabArchiveDescriptor.class);
    }

    public List<CollabArchiveDescriptor> loadBySessionId(Id sessionId, Connection con) throws PersistenceException
    {
        return loadWhere("CollabSessionId", sessionId, con);
    }
}
