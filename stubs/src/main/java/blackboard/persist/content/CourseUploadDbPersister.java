// Stand-in for the host's course upload persister: the uploaded file gets its own row first (its id names the
// upload's folder), then the upload is stored with that FileId.
package blackboard.persist.content;

import blackboard.data.ValidationException;
import blackboard.data.content.CourseUpload;
import blackboard.data.content.UploadedFile;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DbStore;
import blackboard.persist.impl.GenericDbPersister;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.Connection;

public class CourseUploadDbPersister extends GenericDbPersister<CourseUpload>
{
    public CourseUploadDbPersister()
    {
        super(CourseUpload.class);
    }

    @Override
    public void persist(CourseUpload upload, Connection con) throws ValidationException, PersistenceException
    {
        if (upload.getFile() != null)
        {
            DbStore.persist(new DbObjectMap(UploadedFile.class), upload.getFile(), con);
            upload.setFileId(upload.getFile().getId());
        }
        super.persist(upload, con);
    }
}
