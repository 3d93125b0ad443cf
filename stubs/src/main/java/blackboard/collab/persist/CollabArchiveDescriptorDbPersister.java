// Stand-in for the host's collaboration archive descriptor persister: stores them in the stand-in store.
package blackboard.collab.persist;

import blackboard.collab.data.CollabArchiveDescriptor;
import blackboard.persist.impl.GenericDbPersister;

public class CollabArchiveDescriptorDbPersister extends GenericDbPersister<CollabArchiveDescriptor>
{
    public CollabArchiveDescriptorDbPersister()
    {
        super(CollabArchiveDescriptor.class);
    }
}
