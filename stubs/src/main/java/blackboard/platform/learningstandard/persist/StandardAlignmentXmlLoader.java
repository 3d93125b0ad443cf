// Stand-in for the host's standard alignment XML loader: reads back the list of alignable content items with
// their alignments.
package blackboard.platform.learningstandard.persist;

import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.xml.XmlCodec;
import blackboard.persist.impl.xml.XmlPersistenceBase;
import org.w3c.dom.Element;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class StandardAlignmentXmlLoader extends XmlPersistenceBase implements Loader
{
    public List<AlignableContentWithAlignments> load(InputStream in) throws PersistenceException
    {
        List<AlignableContentWithAlignments> result = new ArrayList<>();
        for (Element child : XmlCodec.children(parse(in)))
        {
            result.add((AlignableContentWithAlignments) getCodec().decodeBean(child));
        }
        return result;
    }

    static Element parse(InputStream in) throws PersistenceException
    {
        try
        {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        }
        catch (Exception e)
        {
            throw new PersistenceException("Cannot read XML: " + e.getMessage(), e);
        }
    }
}
