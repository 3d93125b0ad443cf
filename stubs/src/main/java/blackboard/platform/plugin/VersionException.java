// Stand-in for the host's version parse failure.
package blackboard.platform.plugin;

public class VersionException extends Exception
{
    public VersionException(String msg)
    {
        super(msg);
    }
}
