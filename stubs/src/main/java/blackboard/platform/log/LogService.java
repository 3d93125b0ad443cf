// Stand-in for the host's log service: a default log under <home>/logs and named file logs.
package blackboard.platform.log;

import blackboard.base.BbEnum;
import blackboard.platform.BbServiceException;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.log.impl.FlushableLog;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LogService implements Log
{
    public static final class Verbosity extends BbEnum
    {
        private final int _ordinal;

        private Verbosity(String name, int ordinal)
        {
            super(name);
            _ordinal = ordinal;
        }

        /** Above zero when this level is more verbose than the other. */
        public int compareLevel(Verbosity other)
        {
            return Integer.compare(_ordinal, other._ordinal);
        }

        public static final Verbosity FATAL = new Verbosity("FATAL", 0);
        public static final Verbosity ERROR = new Verbosity("ERROR", 1);
        public static final Verbosity WARNING = new Verbosity("WARNING", 2);
        public static final Verbosity INFORMATION = new Verbosity("INFORMATION", 3);
        public static final Verbosity AUDIT = new Verbosity("AUDIT", 4);
        public static final Verbosity DEBUG = new Verbosity("DEBUG", 5);
    }

    private final Map<String, Log> _logs = new HashMap<>();
    private Log _defaultLog;

    LogService()
    {
    }

    public synchronized Log getDefaultLog()
    {
        if (_defaultLog == null)
        {
            setDefaultLog("bb-services-log.txt");
        }
        return _defaultLog;
    }

    /** Makes the file (under logs/) the default log, as the host sets it for each of its tools. */
    public synchronized void setDefaultLog(String fileName)
    {
        File logs = new File(ConfigurationServiceFactory.getInstance().getBlackboardDir(), "logs");
        String level = ConfigurationServiceFactory.getInstance().getBbProperty("bbconfig.log.verbosity", "INFORMATION");
        _defaultLog = new FlushableLog(new File(logs, fileName), (Verbosity) BbEnum.fromFieldName(level, Verbosity.class));
    }

    public synchronized void defineNewFileLog(String name, String path, Verbosity verbosity, Locale locale, boolean append)
            throws BbServiceException
    {
        File file = new File(path);
        if (!append)
        {
            file.delete();
        }
        _logs.put(name, new FlushableLog(file, verbosity));
    }

    public synchronized Log getConfiguredLog(String name)
    {
        return _logs.get(name);
    }

    @Override
    public String getLogFileName()
    {
        return getDefaultLog().getLogFileName();
    }

    @Override
    public void log(String message, Throwable error, Verbosity level)
    {
        getDefaultLog().log(message, error, level);
    }

    public void logDebug(String message, Throwable error)
    {
        log(message, error, Verbosity.DEBUG);
    }

    public void logWarning(String message)
    {
        log(message, Verbosity.WARNING);
    }

    public void logWarning(String message, Throwable error)
    {
        log(message, error, Verbosity.WARNING);
    }

    public void logFatal(String message, Throwable error)
    {
        log(message, error, Verbosity.FATAL);
    }
}
