// Stand-in for the host's component log contract, implemented by the project.
package blackboard.platform.cx.component;

public interface CxComponentLogger
{
}
