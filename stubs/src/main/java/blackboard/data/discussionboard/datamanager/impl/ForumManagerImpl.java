// Stand-in for the host's forum manager: loads and saves a forum's properties in the stand-in store.
package blackboard.data.discussionboard.datamanager.impl;

import blackboard.data.discussionboard.ForumProperties;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DbStore;
import blackboard.persist.impl.mapping.DbObjectMap;

public class ForumManagerImpl
{
    private static final DbObjectMap MAP = new DbObjectMap(ForumProperties.class);

    /** The properties stored for the forum, or null when it has none. */
    public ForumProperties loadPropertiesById(Id forumId) throws PersistenceException
    {
        for (ForumProperties fp : DbStore.<ForumProperties>loadAll(MAP, null))
        {
            if (fp.getForumId().equals(forumId))
            {
                return fp;
            }
        }
        return null;
    }

    /** Stores the properties as the forum's only properties, replacing any it had. */
    public void saveProperties(ForumProperties fp) throws PersistenceException
    {
        ForumProperties existing = loadPropertiesById(fp.getForumId());
        if (existing != null)
        {
            fp.setId(existing.getId());
        }
        DbStore.persist(MAP, fp, null);
    }
}
