// Stand-in for the host's integration failure.
package blackboard.platform.integration;

public class IntegrationException extends Exception
{
    public IntegrationException(String msg)
    {
        super(msg);
    }
}
