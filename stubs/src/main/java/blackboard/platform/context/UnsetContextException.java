// Stand-in for the host's "no context is set" failure; the stand-in always has a context, so nothing throws it.
package blackboard.platform.context;

public class UnsetContextException extends Exception
{
}
