// Stand-in for the host's persistence container: where an id is valid (the database or a package's XML).
package blackboard.persist;

import java.io.Serializable;

public interface Container extends Serializable
{
    /** True for set ids of this container. */
    default boolean isValidId(Id id)
    {
        return id != null && id.isSet() && equals(id.getContainer());
    }
}
