// Stand-in for the host's XML helpers: DOM documents built, read and written with the JDK, and the
// plain text forms of dates, numbers, enums and ids. Dates use the stand-in XML codec's format.
package blackboard.xml;

import blackboard.base.BbEnum;
import blackboard.persist.Container;
import blackboard.persist.DataType;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.XmlId;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class XmlUtil
{
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    public static Document buildDocument()
    {
        try
        {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        }
        catch (ParserConfigurationException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public static Document createDocFromFile(String path) throws IOException
    {
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return factory.newDocumentBuilder().parse(new File(path));
        }
        catch (ParserConfigurationException | SAXException e)
        {
            throw new IOException("Cannot read XML file " + path + ": " + e.getMessage(), e);
        }
    }

    public static void createFileFromDoc(String path, Document doc) throws IOException
    {
        try
        {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.transform(new DOMSource(doc), new StreamResult(new File(path)));
        }
        catch (TransformerException e)
        {
            throw new IOException("Cannot write XML file " + path + ": " + e.getMessage(), e);
        }
    }

    public static String formatDate(Calendar date)
    {
        return date == null ? "" : new SimpleDateFormat(DATE_FORMAT).format(date.getTime());
    }

    /** The date in the text, or the default when the text is empty or not a date. */
    public static Calendar parseDate(String text, Calendar defaultValue)
    {
        if (text == null || text.trim().isEmpty())
        {
            return defaultValue;
        }
        try
        {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new SimpleDateFormat(DATE_FORMAT).parse(text.trim()));
            return cal;
        }
        catch (ParseException e)
        {
            return defaultValue;
        }
    }

    public static int parseInteger(String text, int defaultValue)
    {
        try
        {
            return Integer.parseInt(text.trim());
        }
        catch (RuntimeException e)
        {
            return defaultValue;
        }
    }

    /** "true"/"false" (also "Y"/"N"), else the default. */
    public static boolean parseBoolean(String text, boolean defaultValue)
    {
        if (text == null)
        {
            return defaultValue;
        }
        String t = text.trim();
        if (t.equalsIgnoreCase("true") || t.equalsIgnoreCase("Y"))
        {
            return true;
        }
        if (t.equalsIgnoreCase("false") || t.equalsIgnoreCase("N"))
        {
            return false;
        }
        return defaultValue;
    }

    public static String writeBbEnum(BbEnum value)
    {
        return value == null ? "" : value.toFieldName();
    }

    public static BbEnum parseBbEnum(String text, Class<? extends BbEnum> type, BbEnum defaultValue)
    {
        try
        {
            return BbEnum.fromFieldName(text, type);
        }
        catch (IllegalArgumentException e)
        {
            return defaultValue;
        }
    }

    /** An id of the container's kind; empty text or the unset form "_0_1" gives the unset id. */
    public static Id parseId(Container container, DataType dataType, String text) throws PersistenceException
    {
        if (text == null || text.trim().isEmpty() || text.trim().equals(Id.UNSET_ID.toExternalString()))
        {
            return Id.UNSET_ID;
        }
        if (container instanceof DatabaseContainer)
        {
            return Id.generateId(dataType, text.trim());
        }
        return new XmlId(container, dataType, text.trim());
    }
}
