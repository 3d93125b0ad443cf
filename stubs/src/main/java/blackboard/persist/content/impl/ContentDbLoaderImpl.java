// Stand-in for the host's content loader implementation, the class registered as ContentDbLoader.
package blackboard.persist.content.impl;

import blackboard.data.content.Content;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentDbLoader;

import java.sql.Connection;

public class ContentDbLoaderImpl extends ContentDbLoader
{
    /** The content as stored, without the host's post-processing of its body (the stand-in does none). */
    public Content loadByIdNoPp(Id id, Connection con) throws KeyNotFoundException, PersistenceException
    {
        return loadById(id, con);
    }
}
