// Stand-in for the host's UUID factory: random UUIDs.
package blackboard.util;

import java.util.UUID;

public class UuidFactory
{
    public static String createUuid()
    {
        return UUID.randomUUID().toString();
    }
}
