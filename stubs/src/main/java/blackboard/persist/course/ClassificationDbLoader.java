// Stand-in for the host's catalog classification loader over the stand-in store.
package blackboard.persist.course;

import blackboard.data.course.Classification;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.GenericDbLoader;

import java.sql.Connection;

public class ClassificationDbLoader extends GenericDbLoader<Classification>
{
    public ClassificationDbLoader()
    {
        super(Classification.class);
    }

    public Classification loadByBatchUid(String batchUid, Connection con) throws KeyNotFoundException, PersistenceException
    {
        return loadOne("BatchUid", batchUid, con);
    }
}
