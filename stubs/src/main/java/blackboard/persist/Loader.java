// Stand-in for the host's loader marker type.
package blackboard.persist;

public interface Loader
{
}
