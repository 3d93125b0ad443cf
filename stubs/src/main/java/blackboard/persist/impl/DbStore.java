// Stand-in for the host's object store: one H2 table per bean type, columns pk1, dtcreated, dtmodified
// and the serialized bean. Loading a row sets the bean's id and dates from those columns.
package blackboard.persist.impl;

import blackboard.data.BbObject;
import blackboard.db.BbDatabase;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Beans are stored as Java-serialized blobs, so a stored bean class must be Serializable and
 * loadable when read back, whereas the host maps bean attributes to table columns.
 */
public final class DbStore
{
    private DbStore()
    {
    }

    /** Runs work on the given connection, or on one of its own when none is given. */
    interface Work<T>
    {
        T run(Connection con) throws SQLException, PersistenceException;
    }

    static <T> T withConnection(Connection given, Work<T> work) throws PersistenceException
    {
        Connection con = given != null ? given : BbDatabase.getDefaultInstance().getConnectionManager().getConnection();
        try
        {
            return work.run(con);
        }
        catch (SQLException e)
        {
            throw new PersistenceException(e.getMessage(), e);
        }
        finally
        {
            if (given == null)
            {
                BbDatabase.getDefaultInstance().getConnectionManager().releaseConnection(con);
            }
        }
    }

    static void ensureTable(DbObjectMap map, Connection con) throws SQLException
    {
        try (Statement stmt = con.createStatement())
        {
            stmt.execute("CREATE TABLE IF NOT EXISTS " + map.getTableName()
                    + " (pk1 BIGINT AUTO_INCREMENT PRIMARY KEY, dtcreated TIMESTAMP, dtmodified TIMESTAMP, data BLOB)");
        }
    }

    public static <T extends BbObject> List<T> loadAll(DbObjectMap map, Connection given) throws PersistenceException
    {
        return withConnection(given, con -> {
            ensureTable(map, con);
            List<T> result = new ArrayList<>();
            try (Statement stmt = con.createStatement();
                 ResultSet rs = stmt.executeQuery("SELECT pk1, dtcreated, dtmodified, data FROM " + map.getTableName()
                         + " ORDER BY pk1"))
            {
                while (rs.next())
                {
                    @SuppressWarnings("unchecked")
                    T obj = (T) deserialize(rs.getBytes(4));
                    obj.setId(Id.generateId(obj.getDataType(), rs.getLong(1)));
                    obj.setCreatedDate(toCalendar(rs.getTimestamp(2)));
                    obj.setModifiedDate(toCalendar(rs.getTimestamp(3)));
                    result.add(obj);
                }
            }
            return result;
        });
    }

    /** Inserts an object whose id is unset or not a database id, giving it a new id; else updates its row. */
    public static void persist(DbObjectMap map, BbObject obj, Connection given) throws PersistenceException
    {
        withConnection(given, con -> {
            ensureTable(map, con);
            Calendar now = Calendar.getInstance();
            if (obj.getCreatedDate() == null)
            {
                obj.setCreatedDate(now);
            }
            obj.setModifiedDate(now);
            Id id = obj.getId();
            boolean update = id.isSet() && id.getContainer() instanceof DatabaseContainer && exists(map, id, con);
            if (update)
            {
                try (PreparedStatement stmt = con.prepareStatement("UPDATE " + map.getTableName()
                        + " SET dtmodified = ?, data = ? WHERE pk1 = ?"))
                {
                    stmt.setTimestamp(1, new Timestamp(now.getTimeInMillis()));
                    stmt.setBytes(2, serialize(obj));
                    stmt.setLong(3, id.getPk1());
                    stmt.executeUpdate();
                }
                return null;
            }
            try (PreparedStatement stmt = con.prepareStatement("INSERT INTO " + map.getTableName()
                    + " (dtcreated, dtmodified, data) VALUES (?, ?, ?)", Statement.RETURN_GENERATED_KEYS))
            {
                stmt.setTimestamp(1, new Timestamp(obj.getCreatedDate().getTimeInMillis()));
                stmt.setTimestamp(2, new Timestamp(now.getTimeInMillis()));
                obj.setId(Id.UNSET_ID);
                stmt.setBytes(3, serialize(obj));
                stmt.executeUpdate();
                try (ResultSet keys = stmt.getGeneratedKeys())
                {
                    keys.next();
                    obj.setId(Id.generateId(obj.getDataType(), keys.getLong(1)));
                }
            }
            return null;
        });
    }

    public static void delete(DbObjectMap map, Id id, Connection given) throws PersistenceException
    {
        withConnection(given, con -> {
            ensureTable(map, con);
            try (PreparedStatement stmt = con.prepareStatement("DELETE FROM " + map.getTableName() + " WHERE pk1 = ?"))
            {
                stmt.setLong(1, id.getPk1());
                stmt.executeUpdate();
            }
            return null;
        });
    }

    private static boolean exists(DbObjectMap map, Id id, Connection con) throws SQLException
    {
        try (PreparedStatement stmt = con.prepareStatement("SELECT 1 FROM " + map.getTableName() + " WHERE pk1 = ?"))
        {
            stmt.setLong(1, id.getPk1());
            try (ResultSet rs = stmt.executeQuery())
            {
                return rs.next();
            }
        }
    }

    private static Calendar toCalendar(Timestamp ts)
    {
        if (ts == null)
        {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(ts.getTime());
        return cal;
    }

    private static byte[] serialize(Object obj) throws PersistenceException
    {
        try (ByteArrayOutputStream bytes = new ByteArrayOutputStream(); ObjectOutputStream out = new ObjectOutputStream(bytes))
        {
            out.writeObject(obj);
            out.flush();
            return bytes.toByteArray();
        }
        catch (IOException e)
        {
            throw new PersistenceException("Cannot store " + obj.getClass().getName() + ": " + e, e);
        }
    }

    private static Object deserialize(byte[] data) throws PersistenceException
    {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data)))
        {
            return in.readObject();
        }
        catch (IOException | ClassNotFoundException e)
        {
            throw new PersistenceException("Cannot read a stored object: " + e, e);
        }
    }
}
