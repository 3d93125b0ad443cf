// Stand-in for the host's user registry entry: a key/value row of a user.
package blackboard.data.registry;

import blackboard.persist.Id;

public class UserRegistryEntry extends RegistryEntry
{
    public void setUserId(Id value) { _bbAttributes.setId("UserId", value); }
}
