// Stand-in for the host's proxy tool XML form: writes each tool as its export description (with the handles
// of the stored content handlers it serves) and reads those descriptions back.
package blackboard.platform.proxytool.dao;

import blackboard.persist.PersistenceException;
import blackboard.persist.impl.xml.GenericXmlLoader;
import blackboard.platform.plugin.ContentHandler;
import blackboard.platform.plugin.ContentHandlerDbLoader;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ProxyToolDAO extends GenericXmlLoader<ProxyToolExportVO>
{
    private static final ProxyToolDAO INSTANCE = new ProxyToolDAO();

    public static ProxyToolDAO get()
    {
        return INSTANCE;
    }

    public Element saveAsXML(Set<ProxyTool> tools, Document doc) throws PersistenceException
    {
        List<ContentHandler> handlers = new ContentHandlerDbLoader().loadAll();
        Element root = doc.createElement("LIST");
        for (ProxyTool tool : tools)
        {
            List<String> handles = new ArrayList<>();
            for (ContentHandler handler : handlers)
            {
                if (handler.getProxyToolId().equals(tool.getId()))
                {
                    handles.add(handler.getHandle());
                }
            }
            root.appendChild(getCodec().encodeBean(doc, new ProxyToolExportVO(tool, handles)));
        }
        return root;
    }

    public Set<ProxyToolExportVO> loadListFromXMLStream(InputStream in) throws PersistenceException
    {
        return new LinkedHashSet<>(loadList(in));
    }
}
