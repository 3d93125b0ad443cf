// Stand-in for the host's course package handed to a course conversion: a named package file, opened once.
package blackboard.platform.integration.exchange;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CourseContentPackageXO
{
    private final File _file;
    private InputStream _in;

    public CourseContentPackageXO(File file)
    {
        _file = file;
    }

    public String getPackageName()
    {
        return _file.getName();
    }

    /** The package's stream; every call answers the same stream. */
    public synchronized InputStream getInputStream() throws IOException
    {
        if (_in == null)
        {
            _in = new FileInputStream(_file);
        }
        return _in;
    }
}
