// Stand-in for the host's XML id: keeps the string it was made from.
package blackboard.persist;

public class XmlId extends Id
{
    public XmlId(Container container, DataType dataType, String key)
    {
        super(container, dataType, key);
    }

    public static Id generateId(DataType dataType, String key)
    {
        return new XmlId(XmlContainer.getDefaultInstance(), dataType, key);
    }
}
