// Stand-in for the host's failure to reach a folder of the file system service.
package blackboard.platform.filesystem;

import blackboard.base.NestedException;

public class FileSystemException extends NestedException
{
    public FileSystemException(String msg)
    {
        super(msg);
    }

    public FileSystemException(String msg, Throwable nested)
    {
        super(msg, nested);
    }
}
