// Stand-in for the host's known proxy servers: tool descriptions seen in packages, kept in the stand-in
// store once per vendor and program, for an administrator to activate later.
package blackboard.platform.proxytool.dao;

import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DbStore;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.util.Objects;

public class KnownProxyServersDAO
{
    private static final KnownProxyServersDAO INSTANCE = new KnownProxyServersDAO();
    private static final DbObjectMap MAP = new DbObjectMap(ProxyToolExportVO.class);

    public static KnownProxyServersDAO getInstance()
    {
        return INSTANCE;
    }

    public void saveKnownServer(ProxyToolExportVO server) throws PersistenceException
    {
        for (ProxyToolExportVO known : DbStore.<ProxyToolExportVO>loadAll(MAP, null))
        {
            if (Objects.equals(known.getVendor(), server.getVendor()) && Objects.equals(known.getProgram(), server.getProgram()))
            {
                server.setId(known.getId());
            }
        }
        DbStore.persist(MAP, server, null);
    }
}
