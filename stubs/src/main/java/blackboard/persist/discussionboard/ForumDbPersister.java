// Stand-in for the host's forum persister: stores forums in the stand-in store; a new forum gets its registry
// entry for the name shown on anonymous posts, as the host gives every forum.
package blackboard.persist.discussionboard;

import blackboard.data.ValidationException;
import blackboard.data.discussionboard.Forum;
import blackboard.data.registry.ForumRegistryEntry;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DbStore;
import blackboard.persist.impl.GenericDbPersister;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.Connection;

public class ForumDbPersister extends GenericDbPersister<Forum>
{
    public ForumDbPersister()
    {
        super(Forum.class);
    }

    @Override
    public void persist(Forum forum, Connection con) throws ValidationException, PersistenceException
    {
        Id before = forum.getId();
        super.persist(forum, con);
        if (!forum.getId().equals(before))
        {
            ForumRegistryEntry anonymous = new ForumRegistryEntry();
            anonymous.getBbAttributes().setId("ForumId", forum.getId());
            anonymous.setKey("ANONYMOUS_USER");
            anonymous.setValue("Anonymous");
            DbStore.persist(new DbObjectMap(ForumRegistryEntry.class), anonymous, con);
        }
    }
}
