// Stand-in for the host's standard sub-document association XML loader: reads back the list of batch uids.
package blackboard.platform.learningstandard.persist;

import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.xml.XmlCodec;
import org.w3c.dom.Element;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class StandardSubDocumentAssociationXmlLoader implements Loader
{
    public List<String> load(InputStream in) throws PersistenceException
    {
        List<String> batchUids = new ArrayList<>();
        for (Element child : XmlCodec.children(StandardAlignmentXmlLoader.parse(in)))
        {
            batchUids.add(child.getTextContent());
        }
        return batchUids;
    }
}
