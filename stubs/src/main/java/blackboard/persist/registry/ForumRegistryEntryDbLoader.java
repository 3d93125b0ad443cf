// Stand-in for the host's forum registry loader over the stand-in store.
package blackboard.persist.registry;

import blackboard.data.registry.ForumRegistryEntry;
import blackboard.data.registry.Registry;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceServiceFactory;
import blackboard.persist.impl.GenericDbLoader;

import java.util.List;

public class ForumRegistryEntryDbLoader extends GenericDbLoader<ForumRegistryEntry>
{
    public static final class Default
    {
        public static ForumRegistryEntryDbLoader getInstance() throws PersistenceException
        {
            return (ForumRegistryEntryDbLoader) PersistenceServiceFactory.getInstance().getDbPersistenceManager().getLoader("ForumRegistryEntryDbLoader");
        }
    }

    public ForumRegistryEntryDbLoader()
    {
        super(ForumRegistryEntry.class);
    }

    /** The entry with that key tied to that link reference, or null when there is none. */
    public ForumRegistryEntry loadByLinkRefIdAndKey(String key, String linkRefId) throws PersistenceException
    {
        List<ForumRegistryEntry> found = loadWhere(e -> key.equals(e.getKey()) && linkRefId.equals(e.getLinkRefId()), null);
        return found.isEmpty() ? null : found.get(0);
    }

    public Registry loadRegistryByForumId(Id forumId) throws PersistenceException
    {
        Registry registry = new Registry();
        for (ForumRegistryEntry entry : loadWhere(e -> e.getForumId().equals(forumId), null))
        {
            registry.addEntry(entry);
        }
        return registry;
    }
}
