// Stand-in for the host's content system file: a file of the stand-in content system folder tree.
package blackboard.platform.contentsystem.data;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceFile
{
    private final File _file;

    public ResourceFile(File file)
    {
        _file = file;
    }

    public String getBaseName()
    {
        return _file.getName();
    }

    public InputStream getContents() throws IOException
    {
        return new FileInputStream(_file);
    }

    public long getFileSize()
    {
        return _file.length();
    }
}
