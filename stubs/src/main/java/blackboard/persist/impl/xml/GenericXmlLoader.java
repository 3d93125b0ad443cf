// Stand-in base of every named XmlLoader: reads beans written by the generic XmlPersister.
package blackboard.persist.impl.xml;

import blackboard.data.BbObject;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import org.w3c.dom.Element;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class GenericXmlLoader<T extends BbObject> extends XmlPersistenceBase implements Loader
{
    @SuppressWarnings("unchecked")
    public T load(Element element) throws PersistenceException
    {
        return (T) getCodec().decodeBean(element);
    }

    public T load(InputStream in) throws PersistenceException
    {
        return load(parse(in));
    }

    public List<T> loadList(InputStream in) throws PersistenceException
    {
        List<T> result = new ArrayList<>();
        for (Element child : XmlCodec.children(parse(in)))
        {
            result.add(load(child));
        }
        return result;
    }

    protected static Element parse(InputStream in) throws PersistenceException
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
