// Stand-in for the host's registry: key/value entries of one owner (course, user, file, forum), by key.
package blackboard.data.registry;

import blackboard.data.BbObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class Registry extends BbObject
{
    public Registry()
    {
        _bbAttributes.setObject("Entries", new LinkedHashMap<String, Object>());
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> map()
    {
        return (Map<String, Object>) _bbAttributes.getObject("Entries");
    }

    public void addEntry(RegistryEntry entry)
    {
        map().put(entry.getKey(), entry);
    }

    public RegistryEntry getEntry(String key)
    {
        return (RegistryEntry) map().get(key);
    }

    /** The entries, typed as the caller's kind of entry (they are all of the owner's kind). */
    @SuppressWarnings("unchecked")
    public <T extends RegistryEntry> Collection<T> entries()
    {
        Collection<T> entries = new ArrayList<>();
        for (Object entry : map().values())
        {
            entries.add((T) entry);
        }
        return entries;
    }
}
