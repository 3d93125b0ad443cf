// Stand-in for the host's staff information persister: deleting a folder deletes everything under it too.
package blackboard.persist.content;

import blackboard.data.content.StaffInfo;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.GenericDbPersister;

import java.sql.Connection;

public class StaffInfoDbPersister extends GenericDbPersister<StaffInfo>
{
    public StaffInfoDbPersister()
    {
        super(StaffInfo.class);
    }

    @Override
    public void deleteById(Id id, Connection con) throws PersistenceException
    {
        for (StaffInfo obj : BbTree.subtree(new StaffInfoDbLoader().loadAll(con), StaffInfo::getParentId, id))
        {
            super.deleteById(obj.getId(), con);
        }
    }
}
