// Stand-in for the host's link persister.
package blackboard.persist.content;

import blackboard.data.content.Link;
import blackboard.persist.impl.GenericDbPersister;

public class LinkDbPersister extends GenericDbPersister<Link>
{
    public LinkDbPersister()
    {
        super(Link.class);
    }
}
