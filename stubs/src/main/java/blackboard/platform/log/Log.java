// Stand-in for a host log: appends time-stamped lines to one file, dropping those above its verbosity.
package blackboard.platform.log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Log
{
    private final File _file;
    private final LogService.Verbosity _verbosity;

    protected Log(File file, LogService.Verbosity verbosity)
    {
        _file = file;
        _verbosity = verbosity;
        file.getParentFile().mkdirs();
    }

    public String getLogFileName()
    {
        return _file.getAbsolutePath();
    }

    public synchronized void log(String message, Throwable error, LogService.Verbosity level)
    {
        if (level.ordinal() > _verbosity.ordinal())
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

    public void log(String message, LogService.Verbosity level)
    {
        log(message, null, level);
    }

    public void logDebug(String message)
    {
        log(message, LogService.Verbosity.DEBUG);
    }

    public void logError(String message)
    {
        log(message, LogService.Verbosity.ERROR);
    }

    public void logError(String message, Throwable error)
    {
        log(message, error, LogService.Verbosity.ERROR);
    }
}
