// Stand-in for the host's portal Module loader over the stand-in store.
package blackboard.portal.persist;

import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceServiceFactory;
import blackboard.persist.impl.GenericDbLoader;
import blackboard.portal.data.Module;

public class ModuleDbLoader extends GenericDbLoader<Module>
{
    public static final class Default
    {
        public static ModuleDbLoader getInstance() throws PersistenceException
        {
            return (ModuleDbLoader) PersistenceServiceFactory.getInstance().getDbPersistenceManager().getLoader("ModuleDbLoader");
        }
    }

    public ModuleDbLoader()
    {
        super(Module.class);
    }
}
