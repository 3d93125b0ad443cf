// Stand-in for the host's forum registry entry: a key/value row of a forum, optionally tied to a link reference.
package blackboard.data.registry;

import blackboard.persist.Id;

public class ForumRegistryEntry extends RegistryEntry
{
    public Id getForumId() { return _bbAttributes.getSafeId("ForumId"); }
    public String getLinkRefId() { return _bbAttributes.getString("LinkRefId"); }
}
