// Stand-in for the host's content system path helpers over '/'-separated paths.
package com.xythos.storageServer.api;

public class FileSystemUtil
{
    public static String getBaseName(String path)
    {
        String p = path.endsWith("/") && path.length() > 1 ? path.substring(0, path.length() - 1) : path;
        return p.substring(p.lastIndexOf('/') + 1);
    }

    /** The parent folder's full path ("/" for a top-level entry). */
    public static String getParentFullName(String path)
    {
        String p = path.endsWith("/") && path.length() > 1 ? path.substring(0, path.length() - 1) : path;
        int idx = p.lastIndexOf('/');
        return idx <= 0 ? "/" : p.substring(0, idx);
    }
}
