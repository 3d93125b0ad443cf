// Stand-in for the host's cartridge loader over the stand-in store (registered under the name CartridgeDbLoader).
package blackboard.persist.course;

import blackboard.data.course.Cartridge;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.GenericDbLoader;

import java.sql.Connection;
import java.util.Objects;

public class CartridgeDbLoaderEx extends GenericDbLoader<Cartridge>
{
    public CartridgeDbLoaderEx()
    {
        super(Cartridge.class);
    }

    public Cartridge loadByIdentifierAndPublisherNameAndType(String identifier, String publisherName, Cartridge.Type type,
            Connection con) throws KeyNotFoundException, PersistenceException
    {
        return loadOne(c -> Objects.equals(c.getIdentifier(), identifier) && Objects.equals(c.getPublisherName(), publisherName)
                && c.getType() == type, con, identifier);
    }
}
