// Stand-in for the host's XML container: ids that live in a package's resource files.
package blackboard.persist;

import java.io.ObjectStreamException;

public final class XmlContainer implements Container
{
    public static final String BB5X_APPVERSION = "5.x";
    public static final String BB6X_APPVERSION = "6.x";

    private static final XmlContainer INSTANCE = new XmlContainer();

    private XmlContainer()
    {
    }

    public static XmlContainer getDefaultInstance()
    {
        return INSTANCE;
    }

    private Object readResolve() throws ObjectStreamException
    {
        return INSTANCE;
    }
}
