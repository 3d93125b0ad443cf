// Stand-in for the host's application result codes.
package blackboard.platform;

public enum ResultCode
{
    SUCCESS, FAILURE
}
