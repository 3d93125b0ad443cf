// Stand-in for the host's discovery failure.
package blackboard.platform.nautilus;

public class DiscoveryException extends Exception
{
    public DiscoveryException(String msg)
    {
        super(msg);
    }
}
