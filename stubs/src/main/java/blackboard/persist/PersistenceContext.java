// Stand-in for the host's persistence context: pairs of ids registered as the same object in two containers.
package blackboard.persist;

public interface PersistenceContext
{
    void registerReference(Id a, Id b);

    /** The partner of id in the container, or Id.UNSET_ID when there is none. */
    Id mapId(Id id, Container container);
}
