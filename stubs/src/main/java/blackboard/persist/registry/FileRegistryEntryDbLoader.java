// Stand-in for the host's file registry loader over the stand-in store.
package blackboard.persist.registry;

import blackboard.data.registry.FileRegistryEntry;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceServiceFactory;
import blackboard.persist.impl.GenericDbLoader;

public class FileRegistryEntryDbLoader extends GenericDbLoader<FileRegistryEntry>
{
    public static final class Default
    {
        public static FileRegistryEntryDbLoader getInstance() throws PersistenceException
        {
            return (FileRegistryEntryDbLoader) PersistenceServiceFactory.getInstance().getDbPersistenceManager().getLoader("FileRegistryEntryDbLoader");
        }
    }

    public FileRegistryEntryDbLoader()
    {
        super(FileRegistryEntry.class);
    }

    public FileRegistryEntry loadByKeyAndFileId(String key, Id fileId) throws KeyNotFoundException, PersistenceException
    {
        return loadOne(e -> key.equals(e.getKey()) && e.getFileId().equals(fileId), null, key + "/" + fileId);
    }
}
