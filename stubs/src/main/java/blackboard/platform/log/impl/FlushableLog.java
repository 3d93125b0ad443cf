// Stand-in for a host file log that its creator closes when done.
package blackboard.platform.log.impl;

import blackboard.platform.log.Log;
import blackboard.platform.log.LogService;

import java.io.File;

public class FlushableLog extends Log
{
    public FlushableLog(File file, LogService.Verbosity verbosity)
    {
        super(file, verbosity);
    }

    public void close()
    {
        // Every line is written through at once; nothing is left to flush.
    }
}
