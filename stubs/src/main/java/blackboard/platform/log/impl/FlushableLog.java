// Stand-in for a host file log: appends time-stamped lines to one file, dropping those above its verbosity.
package blackboard.platform.log.impl;

import blackboard.platform.log.Log;
import blackboard.platform.log.LogService;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FlushableLog implements Log
{
    private final File _file;
    private final LogService.Verbosity _verbosity;

    public FlushableLog(File file, LogService.Verbosity verbosity)
    {
        _file = file;
        _verbosity = verbosity;
        file.getAbsoluteFile().getParentFile().mkdirs();
    }

    @Override
    public String getLogFileName()
    {
        return _file.getAbsolutePath();
    }

    @Override
    public synchronized void log(String message, Throwable error, LogService.Verbosity level)
    {
        if (level.compareLevel(_verbosity) > 0)
        {
            return;
        }
        try (FileWriter out = new FileWriter(_file, true))
        {
            out.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " - " + level + " - " + message
                    + System.lineSeparator());
            if (error != null)
            {
                StringWriter trace = new StringWriter();
                error.printStackTrace(new PrintWriter(trace));
                out.write(trace.toString());
            }
        }
        catch (IOException e)
        {
            System.err.println(message);
        }
    }

    public void close()
    {
        // Every line is written through at once; nothing is left to flush.
    }
}
