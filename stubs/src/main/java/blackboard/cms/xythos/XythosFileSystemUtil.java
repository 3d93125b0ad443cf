// Stand-in for the host's content system lookups over the stand-in folder tree.
package blackboard.cms.xythos;

import com.xythos.security.api.Context;
import com.xythos.storageServer.api.FileSystemDirectory;
import com.xythos.storageServer.api.FileSystemEntry;

import java.io.File;

public class XythosFileSystemUtil
{
    /** The entry at the path (or named by the id in it): a folder, a file, or null when there is none. */
    public static FileSystemEntry findEditableFileSystemEntry(String path, Context ctx)
    {
        String p = XythosUtil.resolvePath(path);
        File file = p == null ? null : XythosUtil.toFile(p);
        if (file == null || !file.exists())
        {
            return null;
        }
        return file.isDirectory() ? new FileSystemDirectory(p) : new FileSystemEntry(p);
    }

    public static boolean doesFileSystemEntryExists(String path)
    {
        return findEditableFileSystemEntry(path, null) != null;
    }
}
