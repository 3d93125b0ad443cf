// Stand-in for the host's content persister: deleting a content deletes its descendants and their files too;
// marking reviewed stores a review status.
package blackboard.persist.content;

import blackboard.data.content.ChildFile;
import blackboard.data.content.Content;
import blackboard.data.content.ContentFile;
import blackboard.data.content.ContentStatus;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceServiceFactory;
import blackboard.persist.content.impl.ChildFileDbMap;
import blackboard.persist.impl.DbStore;
import blackboard.persist.impl.GenericDbPersister;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.Connection;
import java.util.Calendar;

public class ContentDbPersister extends GenericDbPersister<Content>
{
    public static final class Default
    {
        public static ContentDbPersister getInstance() throws PersistenceException
        {
            return (ContentDbPersister) PersistenceServiceFactory.getInstance().getDbPersistenceManager().getPersister("ContentDbPersister");
        }
    }

    public ContentDbPersister()
    {
        super(Content.class);
    }

    @Override
    public void deleteById(Id id, Connection con) throws PersistenceException
    {
        for (Content content : new ContentDbLoader().loadListById(id, con, true))
        {
            for (ContentFile file : content.getContentFiles())
            {
                for (ChildFile child : file.getChildFiles())
                {
                    DbStore.delete(ChildFileDbMap.MAP, child.getId(), con);
                }
                DbStore.delete(new DbObjectMap(ContentFile.class), file.getId(), con);
            }
            super.deleteById(content.getId(), con);
        }
    }

    /** Records that the user reviewed the content at the date (one status per content and user). */
    public void markReviewed(Id contentId, Id userId, Calendar reviewedDate, Connection con) throws PersistenceException
    {
        ContentStatus status = new ContentStatus();
        for (ContentStatus stored : new ContentStatusDbLoader().loadAll(con))
        {
            if (stored.getContentId().equals(contentId) && stored.getUserId().equals(userId))
            {
                status = stored;
            }
        }
        status.setContentId(contentId);
        status.setUserId(userId);
        status.setReviewedDate(reviewedDate);
        DbStore.persist(new DbObjectMap(ContentStatus.class), status, con);
    }
}
