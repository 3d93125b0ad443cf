// Stand-in for the host's application status codes.
package blackboard.platform;

public enum StatusCode
{
    INITIALIZING, OPERATING, ABORTING, EXITED
}
