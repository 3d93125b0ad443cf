// Stand-in for the host's registry entry bean: a key and a value.
package blackboard.data.registry;

import blackboard.data.BbObject;

public abstract class RegistryEntry extends BbObject
{
    public String getKey() { return _bbAttributes.getString("Key"); }
    public void setKey(String value) { _bbAttributes.setString("Key", value); }
    public String getValue() { return _bbAttributes.getString("Value"); }
    public void setValue(String value) { _bbAttributes.setString("Value", value); }
}
