// Stand-in for the host's data source loader over the stand-in store.
package blackboard.admin.persist.datasource;

import blackboard.admin.data.datasource.DataSource;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceServiceFactory;
import blackboard.persist.impl.GenericDbLoader;

public class DataSourceLoader extends GenericDbLoader<DataSource>
{
    public static final class Default
    {
        public static DataSourceLoader getInstance() throws PersistenceException
        {
            return (DataSourceLoader) PersistenceServiceFactory.getInstance().getDbPersistenceManager().getLoader("DataSourceLoader");
        }
    }

    public DataSourceLoader()
    {
        super(DataSource.class);
    }

    public DataSource loadByBatchUid(String batchUid) throws KeyNotFoundException, PersistenceException
    {
        return loadOne("BatchUid", batchUid, null);
    }
}
