// Stand-in for the host's exported proxy tool description: vendor, program, base URL and content handles.
package blackboard.platform.proxytool.dao;

import blackboard.data.BbObject;

import java.util.ArrayList;
import java.util.List;

public class ProxyToolExportVO extends BbObject
{
    private ProxyToolExportVO()
    {
    }

    ProxyToolExportVO(ProxyTool tool, List<String> contentHandles)
    {
        _bbAttributes.setString("Vendor", tool.getVendor());
        _bbAttributes.setString("Program", tool.getProgram());
        _bbAttributes.setString("BaseUrl", tool.get_baseurl());
        _bbAttributes.setObject("ContentHandles", new ArrayList<>(contentHandles));
    }

    public String getVendor() { return _bbAttributes.getString("Vendor"); }
    public String getProgram() { return _bbAttributes.getString("Program"); }
    public String getBaseUrl() { return _bbAttributes.getString("BaseUrl"); }
    @SuppressWarnings("unchecked")
    public List<String> getContentHandles() { return (List<String>) _bbAttributes.getObject("ContentHandles"); }
}
