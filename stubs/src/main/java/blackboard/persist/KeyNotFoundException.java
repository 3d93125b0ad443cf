// Stand-in for the host's "no such object" failure of a single-object finder.
package blackboard.persist;

public class KeyNotFoundException extends PersistenceException
{
    public KeyNotFoundException(String msg)
    {
        super(msg);
    }
}
