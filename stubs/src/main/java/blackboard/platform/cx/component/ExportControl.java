// Stand-in for the host's component export contract, implemented by the project.
package blackboard.platform.cx.component;

public interface ExportControl
{
}
