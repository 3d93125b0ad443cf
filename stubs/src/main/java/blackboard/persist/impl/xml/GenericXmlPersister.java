// Stand-in base of every named XmlPersister: writes beans in the stand-in's XML format.
package blackboard.persist.impl.xml;

import blackboard.data.BbObject;
import blackboard.persist.Persister;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.util.List;

public abstract class GenericXmlPersister<T extends BbObject> extends XmlPersistenceBase implements Persister
{
    public Element persist(T obj, Document doc)
    {
        return getCodec().encodeBean(doc, obj);
    }

    /** Every bean under one root element; an empty list gives an empty root. */
    public Element persistList(List<T> list, Document doc)
    {
        Element root = doc.createElement("LIST");
        for (T obj : list)
        {
            root.appendChild(persist(obj, doc));
        }
        return root;
    }
}
