// Stand-in for the host's object serializer: Java serialization as Base64 text, so the output fits
// in a Properties value.
package blackboard.util;

import blackboard.persist.PersistenceException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;

public class ObjectSerializer
{
    public static String serializeObject(Object obj) throws PersistenceException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes))
        {
            out.writeObject(obj);
        }
        catch (IOException e)
        {
            throw new PersistenceException("Cannot serialize " + obj.getClass().getName() + ": " + e.getMessage(), e);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    public static Object deSerializeObject(String text) throws PersistenceException
    {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(
                text == null ? "" : text.trim()))))
        {
            return in.readObject();
        }
        catch (IOException | ClassNotFoundException | IllegalArgumentException e)
        {
            throw new PersistenceException("Not a serialized object: " + e.getMessage(), e);
        }
    }
}
