// Stand-in for the host's streaming XML helpers: a JDK XMLStreamWriter over the output, in UTF-8.
package blackboard.xml;

import java.io.IOException;
import java.io.OutputStream;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class XmlStreamWriteUtil
{
    /** Opens a writer on the stream and writes the XML declaration. */
    public static XMLStreamWriter streamWriteStartDoc(OutputStream out) throws XMLStreamException
    {
        XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
        writer.writeStartDocument("UTF-8", "1.0");
        return writer;
    }

    /** Closes any open elements and ends the document. */
    public static void streamWriteEndDoc(OutputStream out, XMLStreamWriter writer) throws XMLStreamException
    {
        writer.writeEndDocument();
        writer.flush();
    }

    public static void streamWriteCloseDoc(OutputStream out, XMLStreamWriter writer) throws XMLStreamException, IOException
    {
        try
        {
            writer.close();
        }
        finally
        {
            out.close();
        }
    }
}
