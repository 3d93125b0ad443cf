// Stand-in for the host's system registry entry: a key/value setting of the whole host.
package blackboard.data.registry;

public class SystemRegistryEntry extends RegistryEntry
{
}
