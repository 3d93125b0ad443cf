// Stand-in for the host's content system entry: a file of the stand-in content system, named by its full path.
package com.xythos.storageServer.api;

public class FileSystemEntry
{
    private final String _path;

    public FileSystemEntry(String path)
    {
        _path = path;
    }

    /** The entry's full content system path. */
    public String getName()
    {
        return _path;
    }
}
