// Stand-in for the host's extension component contract: a component exports and imports its own package entries.
package blackboard.platform.cx.component;

public interface CxComponent
{
    enum Usage
    {
        ALWAYS,
        WHEN_SELECTED
    }

    String getComponentHandle();

    String getName();

    Usage getUsage();

    void doExport(ExportControl control) throws Exception;

    void doImport(GenericPackageEntry entry, ImportControl control) throws Exception;
}
