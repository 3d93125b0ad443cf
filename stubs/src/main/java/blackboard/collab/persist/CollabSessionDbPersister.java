// Stand-in for the host's collaboration session persister: stores them in the stand-in store.
package blackboard.collab.persist;

import blackboard.collab.data.CollabSession;
import blackboard.persist.impl.GenericDbPersister;

public class CollabSessionDbPersister extends GenericDbPersister<CollabSession>
{
    public CollabSessionDbPersister()
    {
        super(CollabSession.class);
    }
}
