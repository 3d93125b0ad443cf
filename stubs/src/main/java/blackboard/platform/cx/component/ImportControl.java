// Stand-in for the host's component import contract, implemented by the project.
package blackboard.platform.cx.component;

public interface ImportControl
{
}
