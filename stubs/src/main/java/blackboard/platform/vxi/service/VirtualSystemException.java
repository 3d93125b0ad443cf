// Stand-in for the host's virtual system failure.
package blackboard.platform.vxi.service;

public class VirtualSystemException extends Exception
{
}
