// Stand-in for the host's virtual host bean: this machine's one web host name.
package blackboard.platform.vxi.data;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

public class VirtualHost extends BbObject
{
    public static final DataType DATA_TYPE = new DataType(VirtualHost.class);

    private VirtualHost()
    {
    }

    public VirtualHost(long pk1, String hostname)
    {
        setId(Id.generateId(DATA_TYPE, pk1));
        _bbAttributes.setString("Hostname", hostname);
    }

    public String getHostname() { return _bbAttributes.getString("Hostname"); }
}
