// Stand-in for the host's virtual system failure.
package blackboard.platform.vxi.service;

public class VirtualSystemException extends Exception
{
    public VirtualSystemException(String msg)
    {
        super(msg);
    }
}
