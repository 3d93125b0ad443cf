// Stand-in for the host's collaboration archive event persister: stores them in the stand-in store.
package blackboard.collab.vc.persist;

import blackboard.collab.vc.data.ArchiveEvent;
import blackboard.persist.impl.GenericDbPersister;

public class ArchiveEventDbPersister extends GenericDbPersister<ArchiveEvent>
{
    public ArchiveEventDbPersister()
    {
        super(ArchiveEvent.class);
    }
}
