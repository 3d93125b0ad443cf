// Stand-in for the host's cartridge download data access object over the stand-in store; failures are unchecked.
package blackboard.persist.cartridge;

import blackboard.data.cartridge.CartridgeDownload;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.impl.DbStore;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class CartridgeDownloadDAO
{
    private static final DbObjectMap MAP = new DbObjectMap(CartridgeDownload.class);
    private static final CartridgeDownloadDAO INSTANCE = new CartridgeDownloadDAO();

    public static CartridgeDownloadDAO getInstance()
    {
        return INSTANCE;
    }

    public List<CartridgeDownload> loadAllPendingDownload()
    {
        return load(d -> d.getDownloadStatus() == CartridgeDownload.DownloadStatus.Pending);
    }

    /** The download of that session, or null when there is none. */
    public CartridgeDownload loadByCartridgeSessionId(String sessionId)
    {
        List<CartridgeDownload> found = load(d -> sessionId.equals(d.getCartridgeSessionId()));
        return found.isEmpty() ? null : found.get(0);
    }

    public void persist(CartridgeDownload download)
    {
        try
        {
            DbStore.persist(MAP, download, null);
        }
        catch (PersistenceException e)
        {
            throw new PersistenceRuntimeException("Cannot store the cartridge download " + download.getCartridgeSessionId(), e);
        }
    }

    private List<CartridgeDownload> load(Predicate<CartridgeDownload> filter)
    {
        try
        {
            return DbStore.<CartridgeDownload>loadAll(MAP, null).stream().filter(filter).collect(Collectors.toList());
        }
        catch (PersistenceException e)
        {
            throw new PersistenceRuntimeException("Cannot load cartridge downloads", e);
        }
    }
}
