// Stand-in for the host's extension registry factory: one registry per process.
package blackboard.platform.extension.service;

public class ExtensionRegistryFactory
{
    private static final ExtensionRegistry INSTANCE = new ExtensionRegistry();

    public static ExtensionRegistry getInstance()
    {
        return INSTANCE;
    }
}
