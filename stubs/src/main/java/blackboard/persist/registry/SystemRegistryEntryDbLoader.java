// Stand-in for the host's system registry loader: an entry stored in the stand-in store, else the host setting of
// that name (bb-config.properties or a system property), so the host's settings are its system registry.
package blackboard.persist.registry;

import blackboard.data.registry.SystemRegistryEntry;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceServiceFactory;
import blackboard.persist.impl.GenericDbLoader;
import blackboard.platform.config.ConfigurationServiceFactory;

import java.sql.Connection;
import java.util.List;

public class SystemRegistryEntryDbLoader extends GenericDbLoader<SystemRegistryEntry>
{
    public static final class Default
    {
        public static SystemRegistryEntryDbLoader getInstance() throws PersistenceException
        {
            return (SystemRegistryEntryDbLoader) PersistenceServiceFactory.getInstance().getDbPersistenceManager().getLoader("SystemRegistryEntryDbLoader");
        }
    }

    public SystemRegistryEntryDbLoader()
    {
        super(SystemRegistryEntry.class);
    }

    public SystemRegistryEntry loadByKey(String key) throws KeyNotFoundException, PersistenceException
    {
        return loadByKey(key, null);
    }

    public SystemRegistryEntry loadByKey(String key, Connection con) throws KeyNotFoundException, PersistenceException
    {
        List<SystemRegistryEntry> stored = loadWhere("Key", key, con);
        if (!stored.isEmpty())
        {
            return stored.get(0);
        }
        String setting = ConfigurationServiceFactory.getInstance().getBbProperty(key);
        if (setting == null)
        {
            throw new KeyNotFoundException("No system registry entry or setting named " + key);
        }
        SystemRegistryEntry entry = new SystemRegistryEntry();
        entry.setKey(key);
        entry.setValue(setting);
        return entry;
    }
}
