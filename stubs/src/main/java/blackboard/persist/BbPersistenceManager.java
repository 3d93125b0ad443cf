// Stand-in for the host's persistence manager: the database one and XML ones over a persistence context.
// Named loaders and persisters are found by simple name through one table, persistence-names.properties.
package blackboard.persist;

import blackboard.persist.impl.Query;
import blackboard.persist.impl.xml.XmlPersistenceBase;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class BbPersistenceManager
{
    private static final Properties NAMES = new Properties();

    static
    {
        try (InputStream in = BbPersistenceManager.class.getResourceAsStream("persistence-names.properties"))
        {
            NAMES.load(in);
        }
        catch (IOException e)
        {
            throw new IllegalStateException("Cannot read persistence-names.properties", e);
        }
    }

    private final Container _container;
    private final PersistenceContext _context;
    private final Map<String, Object> _instances = new HashMap<>();

    private BbPersistenceManager(Container container, PersistenceContext context)
    {
        _container = container;
        _context = context;
    }

    public static BbPersistenceManager getInstance(Container container, PersistenceContext context)
    {
        return new BbPersistenceManager(container, context);
    }

    public Container getContainer()
    {
        return _container;
    }

    public PersistenceContext getContext()
    {
        return _context;
    }

    public Loader getLoader(String name) throws PersistenceException
    {
        return (Loader) getNamed(name);
    }

    /**
     * The app version is ignored in this stub, and the name alone picks the class, whereas the
     * host's manager can choose a loader by version.
     */
    public Loader getLoader(String name, String appVersion) throws PersistenceException
    {
        return getLoader(name);
    }

    public Persister getPersister(String name) throws PersistenceException
    {
        return (Persister) getNamed(name);
    }

    /**
     * As with getLoader, the app version is ignored in this stub, whereas the host's manager can
     * choose a persister by version.
     */
    public Persister getPersister(String name, String appVersion) throws PersistenceException
    {
        return getPersister(name);
    }

    /** An id in this manager's container: parsed for the database, kept as given for XML. */
    public Id generateId(DataType dataType, String key) throws PersistenceException
    {
        if (_container instanceof DatabaseContainer)
        {
            return Id.generateId(dataType, key);
        }
        return new XmlId(_container, dataType, key);
    }

    public Id generateId(DataType dataType, long key) throws PersistenceException
    {
        return generateId(dataType, Long.toString(key));
    }

    public boolean isValidId(Id id)
    {
        return Id.isValidPkId(id);
    }

    public void runDbQuery(Query query, Connection con) throws PersistenceException
    {
        query.run(con);
    }

    private synchronized Object getNamed(String name) throws PersistenceException
    {
        Object instance = _instances.get(name);
        if (instance != null)
        {
            return instance;
        }
        String className = NAMES.getProperty(name);
        if (className == null)
        {
            throw new PersistenceException("No loader or persister named " + name);
        }
        try
        {
            instance = Class.forName(className).getDeclaredConstructor().newInstance();
        }
        catch (ReflectiveOperationException e)
        {
            throw new PersistenceException("Cannot create " + className, e);
        }
        if (instance instanceof XmlPersistenceBase)
        {
            ((XmlPersistenceBase) instance).setPersistenceManager(this);
        }
        _instances.put(name, instance);
        return instance;
    }
}
