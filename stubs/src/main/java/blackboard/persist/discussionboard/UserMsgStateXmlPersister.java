// Stand-in for the host's user message state XML persister: writes them in the stand-in's XML format, also
// streamed element by element to an XML stream writer (the form the package writer uses for long lists).
package blackboard.persist.discussionboard;

import blackboard.data.discussionboard.UserMsgState;
import blackboard.persist.impl.xml.GenericXmlPersister;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import java.util.List;

public class UserMsgStateXmlPersister extends GenericXmlPersister<UserMsgState>
{
    /** The same XML as persistList, written to the stream one state at a time; doc only builds the nodes. */
    public void persistStreamWriteList(List<UserMsgState> list, Document doc, XMLStreamWriter writer) throws XMLStreamException
    {
        writer.writeStartElement("LIST");
        for (UserMsgState state : list)
        {
            write(persist(state, doc), writer);
        }
        writer.writeEndElement();
        writer.flush();
    }

    private static void write(Element element, XMLStreamWriter writer) throws XMLStreamException
    {
        writer.writeStartElement(element.getTagName());
        NamedNodeMap attrs = element.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++)
        {
            writer.writeAttribute(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
        }
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling())
        {
            if (node instanceof Element)
            {
                write((Element) node, writer);
            }
            else if (node.getNodeType() == Node.TEXT_NODE)
            {
                writer.writeCharacters(node.getNodeValue());
            }
        }
        writer.writeEndElement();
    }
}
