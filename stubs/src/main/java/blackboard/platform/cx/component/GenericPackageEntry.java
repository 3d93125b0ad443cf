// Stand-in for the host's component package entry contract, implemented by the project.
package blackboard.platform.cx.component;

public interface GenericPackageEntry
{
}
