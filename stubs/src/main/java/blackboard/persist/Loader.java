// Stand-in for the host's loader type.
package blackboard.persist;

public interface Loader
{
    /** Hands an XML loader the manager it reads through; database loaders need nothing. */
    default void init(BbPersistenceManager pm, String appVersion)
    {
    }
}
