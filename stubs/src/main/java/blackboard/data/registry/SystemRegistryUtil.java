// Stand-in for the host's system registry helper: a value of the system registry (see SystemRegistryEntryDbLoader).
package blackboard.data.registry;

import blackboard.persist.PersistenceException;
import blackboard.persist.registry.SystemRegistryEntryDbLoader;

public final class SystemRegistryUtil
{
    private SystemRegistryUtil()
    {
    }

    public static String getString(String key, String defaultValue)
    {
        try
        {
            String value = SystemRegistryEntryDbLoader.Default.getInstance().loadByKey(key).getValue();
            return value == null ? defaultValue : value;
        }
        catch (PersistenceException e)
        {
            return defaultValue;
        }
    }
}
