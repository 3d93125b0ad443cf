// Stand-in for the host's persister marker type.
package blackboard.persist;

public interface Persister
{
}
