// Stand-in for the host's cartridge persister over the stand-in store.
package blackboard.persist.course;

import blackboard.data.course.Cartridge;
import blackboard.persist.impl.GenericDbPersister;

public class CartridgeDbPersister extends GenericDbPersister<Cartridge>
{
    public CartridgeDbPersister()
    {
        super(Cartridge.class);
    }
}
