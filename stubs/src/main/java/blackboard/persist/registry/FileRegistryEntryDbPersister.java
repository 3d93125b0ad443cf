// Stand-in for the host's file registry entry persister over the stand-in store.
package blackboard.persist.registry;

import blackboard.data.registry.FileRegistryEntry;
import blackboard.persist.impl.GenericDbPersister;

public class FileRegistryEntryDbPersister extends GenericDbPersister<FileRegistryEntry>
{
    public FileRegistryEntryDbPersister()
    {
        super(FileRegistryEntry.class);
    }
}
