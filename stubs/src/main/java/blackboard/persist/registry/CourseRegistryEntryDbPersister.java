// Stand-in for the host's course registry entry persister over the stand-in store.
package blackboard.persist.registry;

import blackboard.data.registry.CourseRegistryEntry;
import blackboard.persist.impl.GenericDbPersister;

public class CourseRegistryEntryDbPersister extends GenericDbPersister<CourseRegistryEntry>
{
    public CourseRegistryEntryDbPersister()
    {
        super(CourseRegistryEntry.class);
    }
}
