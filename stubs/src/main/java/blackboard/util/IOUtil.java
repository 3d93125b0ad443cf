// Stand-in for the host's stream helpers.
package blackboard.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtil
{
    /** Copies everything from the input to the output, then closes both. */
    public static void writeInputStreamToOutputStream(InputStream in, OutputStream out) throws IOException
    {
        try (InputStream i = in; OutputStream o = out)
        {
            i.transferTo(o);
        }
    }
}
