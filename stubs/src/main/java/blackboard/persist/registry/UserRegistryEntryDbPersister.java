// Stand-in for the host's user registry entry persister over the stand-in store.
package blackboard.persist.registry;

import blackboard.data.registry.UserRegistryEntry;
import blackboard.persist.impl.GenericDbPersister;

public class UserRegistryEntryDbPersister extends GenericDbPersister<UserRegistryEntry>
{
    public UserRegistryEntryDbPersister()
    {
        super(UserRegistryEntry.class);
    }
}
