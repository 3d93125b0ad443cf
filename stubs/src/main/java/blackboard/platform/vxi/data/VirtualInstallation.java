// Stand-in for the host's virtual installation bean: this machine's one installation.
package blackboard.platform.vxi.data;

import blackboard.data.BbObject;

public class VirtualInstallation extends BbObject
{
    private VirtualInstallation()
    {
    }

    public VirtualInstallation(String bbUid)
    {
        _bbAttributes.setString("BbUid", bbUid);
    }

    public String getBbUid() { return _bbAttributes.getString("BbUid"); }
}
