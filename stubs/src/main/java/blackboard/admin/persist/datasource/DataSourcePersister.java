// Stand-in for the host's data source persister over the stand-in store.
package blackboard.admin.persist.datasource;

import blackboard.admin.data.datasource.DataSource;
import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceServiceFactory;
import blackboard.persist.impl.GenericDbPersister;

public class DataSourcePersister extends GenericDbPersister<DataSource>
{
    public static final class Default
    {
        public static DataSourcePersister getInstance() throws PersistenceException
        {
            return (DataSourcePersister) PersistenceServiceFactory.getInstance().getDbPersistenceManager().getPersister("DataSourcePersister");
        }
    }

    public DataSourcePersister()
    {
        super(DataSource.class);
    }

    public void create(DataSource obj) throws ValidationException, PersistenceException
    {
        persist(obj);
    }
}
