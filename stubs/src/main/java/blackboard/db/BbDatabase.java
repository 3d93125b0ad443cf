// Stand-in for the host's database: one H2 file database under the home folder.
package blackboard.db;

import blackboard.platform.config.ConfigurationServiceFactory;

import java.io.File;

public class BbDatabase
{
    private static final BbDatabase INSTANCE = new BbDatabase();

    private final ConnectionManager _connectionManager = new ConnectionManager(this);

    private BbDatabase()
    {
    }

    public static BbDatabase getDefaultInstance()
    {
        return INSTANCE;
    }

    public static String getDefaultInstanceName()
    {
        return "bb";
    }

    public ConnectionManager getConnectionManager()
    {
        return _connectionManager;
    }

    /** The JDBC URL; AUTO_SERVER lets a child process of the host open the same database. */
    String getUrl()
    {
        File dir = new File(ConfigurationServiceFactory.getInstance().getBlackboardDir(), "db");
        return "jdbc:h2:file:" + new File(dir, getDefaultInstanceName()).getAbsolutePath() + ";AUTO_SERVER=TRUE";
    }
}
