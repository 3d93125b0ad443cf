// Stand-in for the host's content metadata persister.
package blackboard.persist.content.metadata;

import blackboard.data.content.metadata.Metadata;
import blackboard.persist.impl.GenericDbPersister;

public class MetadataDbPersister extends GenericDbPersister<Metadata>
{
    public MetadataDbPersister()
    {
        super(Metadata.class);
    }
}
