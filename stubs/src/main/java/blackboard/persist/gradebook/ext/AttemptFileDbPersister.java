// Stand-in for the host's attempt file persister over the stand-in store.
package blackboard.persist.gradebook.ext;

import blackboard.data.gradebook.impl.AttemptFile;
import blackboard.persist.impl.GenericDbPersister;

public class AttemptFileDbPersister extends GenericDbPersister<AttemptFile>
{
    public AttemptFileDbPersister()
    {
        super(AttemptFile.class);
    }
}
