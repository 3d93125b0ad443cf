// Stand-in for the host's file system service factory: one service per process.
package blackboard.platform.filesystem;

public class FileSystemServiceFactory
{
    private static final FileSystemService INSTANCE = new FileSystemService();

    public static FileSystemService getInstance()
    {
        return INSTANCE;
    }
}
