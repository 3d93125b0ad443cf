// Stand-in for the host's content system folder. The stand-in content system keeps no quotas, so the
// available quota is unlimited (Long.MAX_VALUE, which callers read as "no limit").
package com.xythos.storageServer.api;

public class FileSystemDirectory extends FileSystemEntry
{
    public FileSystemDirectory(String path)
    {
        super(path);
    }

    public long getAvailableDirectoryQuota()
    {
        return Long.MAX_VALUE;
    }
}
