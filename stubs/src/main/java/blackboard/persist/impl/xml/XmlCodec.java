// Stand-in for the host's XML bean format: the stand-in's own plain format. A bean is an element named
// by its class with one child per attribute; a child's "type" says how to read its text (string when absent).
// Ids go out mapped through the persistence context when a mapping exists, and come back in the XML container.
package blackboard.persist.impl.xml;

import blackboard.base.BbEnum;
import blackboard.base.FormattedText;
import blackboard.data.BbObject;
import blackboard.persist.Container;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceContext;
import blackboard.persist.PersistenceException;
import blackboard.persist.XmlId;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class XmlCodec
{
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    private static final Pattern XML_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_.-]*");

    private final PersistenceContext _context;
    private final Container _container;

    public XmlCodec(PersistenceContext context, Container container)
    {
        _context = context;
        _container = container;
    }

    /** A bean as an element named by its class. */
    public Element encodeBean(Document doc, BbObject bean)
    {
        Element element = doc.createElement(bean.getClass().getSimpleName());
        element.setAttribute("class", bean.getClass().getName());
        for (Map.Entry<String, Object> attr : bean.getBbAttributes().getValues().entrySet())
        {
            Element child = encode(doc, attr.getKey(), attr.getValue());
            if (child != null)
            {
                element.appendChild(child);
            }
        }
        return element;
    }

    private Element encode(Document doc, String name, Object value)
    {
        if (value == null || (value instanceof Id && !((Id) value).isSet()))
        {
            return null;
        }
        Element element;
        if (XML_NAME.matcher(name).matches())
        {
            element = doc.createElement(name);
        }
        else
        {
            element = doc.createElement("attribute");
            element.setAttribute("name", name);
        }
        if (value instanceof BbObject)
        {
            element.setAttribute("type", "bean");
            element.appendChild(encodeBean(doc, (BbObject) value));
        }
        else if (value instanceof String)
        {
            element.setTextContent((String) value);
        }
        else if (value instanceof Integer || value instanceof Long || value instanceof Boolean || value instanceof Double
                || value instanceof Float)
        {
            element.setAttribute("type", value.getClass().getSimpleName().toLowerCase());
            element.setTextContent(value.toString());
        }
        else if (value instanceof Calendar)
        {
            element.setAttribute("type", "date");
            element.setTextContent(new SimpleDateFormat(DATE_FORMAT).format(((Calendar) value).getTime()));
        }
        else if (value instanceof BbEnum || value instanceof Enum)
        {
            element.setAttribute("type", "enum");
            element.setAttribute("class", value.getClass().getName());
            element.setTextContent(value instanceof Enum ? ((Enum<?>) value).name() : ((BbEnum) value).toFieldName());
        }
        else if (value instanceof Id)
        {
            Id id = (Id) value;
            Id mapped = _context == null ? Id.UNSET_ID : _context.mapId(id, _container);
            Id written = mapped.isSet() ? mapped : id;
            element.setAttribute("type", "id");
            element.setAttribute("datatype", id.getDataType().getName());
            element.setTextContent(written.toExternalString());
        }
        else if (value instanceof FormattedText)
        {
            FormattedText text = (FormattedText) value;
            element.setAttribute("type", "text");
            element.setAttribute("format", text.getType() == null ? "" : text.getType().toFieldName());
            element.setTextContent(text.getText());
        }
        else if (value instanceof List)
        {
            element.setAttribute("type", "list");
            for (Object item : (List<?>) value)
            {
                Element child = encode(doc, "item", item);
                element.appendChild(child == null ? doc.createElement("null") : child);
            }
        }
        else if (value instanceof Map)
        {
            element.setAttribute("type", "map");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
            {
                Element child = encode(doc, "entry", entry.getValue());
                if (child != null)
                {
                    child.setAttribute("key", String.valueOf(entry.getKey()));
                    element.appendChild(child);
                }
            }
        }
        else
        {
            element.setAttribute("type", "serial");
            element.setTextContent(serialize(value));
        }
        return element;
    }

    /** The bean an element names, read back with its attributes. */
    public BbObject decodeBean(Element element) throws PersistenceException
    {
        BbObject bean = (BbObject) newInstance(element.getAttribute("class"));
        for (Element child : children(element))
        {
            String name = child.getTagName().equals("attribute") ? child.getAttribute("name") : child.getTagName();
            bean.getBbAttributes().setObject(name, decode(child));
        }
        return bean;
    }

    private Object decode(Element element) throws PersistenceException
    {
        String type = element.getAttribute("type");
        String text = element.getTextContent();
        switch (type)
        {
            case "":
                return element.getTagName().equals("null") ? null : text;
            case "bean":
                return decodeBean(children(element).get(0));
            case "integer":
                return Integer.valueOf(text);
            case "long":
                return Long.valueOf(text);
            case "boolean":
                return Boolean.valueOf(text);
            case "double":
                return Double.valueOf(text);
            case "float":
                return Float.valueOf(text);
            case "date":
                return parseDate(text);
            case "enum":
                return decodeEnum(element.getAttribute("class"), text);
            case "id":
                return new XmlId(_container, new DataType(element.getAttribute("datatype")), text);
            case "text":
                String format = element.getAttribute("format");
                return new FormattedText(text, format.isEmpty() ? null
                        : (FormattedText.Type) BbEnum.fromFieldName(format, FormattedText.Type.class));
            case "list":
                List<Object> list = new ArrayList<>();
                for (Element child : children(element))
                {
                    list.add(decode(child));
                }
                return list;
            case "map":
                Map<String, Object> map = new LinkedHashMap<>();
                for (Element child : children(element))
                {
                    map.put(child.getAttribute("key"), decode(child));
                }
                return map;
            case "serial":
                return deserialize(text);
            default:
                throw new PersistenceException("Unknown value type " + type + " in element " + element.getTagName());
        }
    }

    public static List<Element> children(Element element)
    {
        List<Element> result = new ArrayList<>();
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling())
        {
            if (node instanceof Element)
            {
                result.add((Element) node);
            }
        }
        return result;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object decodeEnum(String className, String name) throws PersistenceException
    {
        Class<?> type = loadClass(className);
        if (type.isEnum())
        {
            return Enum.valueOf((Class<Enum>) type, name);
        }
        return BbEnum.fromFieldName(name, (Class<? extends BbEnum>) type);
    }

    private static Calendar parseDate(String text) throws PersistenceException
    {
        try
        {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new SimpleDateFormat(DATE_FORMAT).parse(text));
            return cal;
        }
        catch (ParseException e)
        {
            throw new PersistenceException("Bad date " + text, e);
        }
    }

    private static Class<?> loadClass(String className) throws PersistenceException
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new PersistenceException("Unknown class " + className, e);
        }
    }

    private static Object newInstance(String className) throws PersistenceException
    {
        try
        {
            Constructor<?> constructor = loadClass(className).getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        }
        catch (ReflectiveOperationException e)
        {
            throw new PersistenceException("Cannot create " + className, e);
        }
    }

    private static String serialize(Object value)
    {
        if (!(value instanceof Serializable))
        {
            throw new IllegalArgumentException("Cannot write a " + value.getClass().getName() + " to XML");
        }
        try (ByteArrayOutputStream bytes = new ByteArrayOutputStream(); ObjectOutputStream out = new ObjectOutputStream(bytes))
        {
            out.writeObject(value);
            out.flush();
            return Base64.getEncoder().encodeToString(bytes.toByteArray());
        }
        catch (IOException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    private static Object deserialize(String text) throws PersistenceException
    {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text.trim()))))
        {
            return in.readObject();
        }
        catch (IOException | ClassNotFoundException e)
        {
            throw new PersistenceException("Cannot read a serialized value", e);
        }
    }
}
