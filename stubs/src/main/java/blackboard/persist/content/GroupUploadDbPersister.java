// Stand-in for the host's group upload persister: the uploaded file gets its own row (and id) first.
package blackboard.persist.content;

import blackboard.data.ValidationException;
import blackboard.data.content.GroupUpload;
import blackboard.data.content.UploadedFile;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DbStore;
import blackboard.persist.impl.GenericDbPersister;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.Connection;

public class GroupUploadDbPersister extends GenericDbPersister<GroupUpload>
{
    public GroupUploadDbPersister()
    {
        super(GroupUpload.class);
    }

    @Override
    public void persist(GroupUpload upload, Connection con) throws ValidationException, PersistenceException
    {
        if (upload.getFile() != null)
        {
            DbStore.persist(new DbObjectMap(UploadedFile.class), upload.getFile(), con);
        }
        super.persist(upload, con);
    }
}
