// Stand-in for the host's course rubric association XML loader: reads the list written by the XML persister.
package blackboard.persist.rubric;

import blackboard.data.rubric.CourseRubricAssociation;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.xml.XmlCodec;
import blackboard.persist.impl.xml.XmlPersistenceBase;
import org.w3c.dom.Element;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CourseRubricAssociationXmlLoader extends XmlPersistenceBase implements Loader
{
    public List<CourseRubricAssociation> load(InputStream in) throws PersistenceException
    {
        Element root;
        try
        {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        }
        catch (Exception e)
        {
            throw new PersistenceException("Cannot read XML: " + e.getMessage(), e);
        }
        List<CourseRubricAssociation> result = new ArrayList<>();
        for (Element child : XmlCodec.children(root))
        {
            result.add((CourseRubricAssociation) getCodec().decodeBean(child));
        }
        return result;
    }
}
