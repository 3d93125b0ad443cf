// Stand-in for the host's proxy tool bean: a registered remote tool, by vendor, program and base URL.
package blackboard.platform.proxytool.dao;

import blackboard.data.BbObject;

public class ProxyTool extends BbObject
{
    public String getVendor() { return _bbAttributes.getString("Vendor"); }
    public String getProgram() { return _bbAttributes.getString("Program"); }
    public String get_baseurl() { return _bbAttributes.getString("BaseUrl"); }
}
