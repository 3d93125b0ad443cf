// Stand-in for a host file log that its creator closes when done.
package blackboard.platform.log;

import java.io.File;

public class FlushableLog extends Log
{
    FlushableLog(File file, LogService.Verbosity verbosity)
    {
        super(file, verbosity);
    }

    public void close()
    {
        // Every line is written through at once; nothing is left to flush.
    }
}
