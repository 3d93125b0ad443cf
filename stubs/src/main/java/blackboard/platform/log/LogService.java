// Stand-in for the host's log service: a default log under <home>/logs and named file logs.
package blackboard.platform.log;

import blackboard.base.BbEnum;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.log.impl.FlushableLog;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LogService
{
    public static final class Verbosity extends BbEnum
    {
        private final int _ordinal;

        private Verbosity(String name, int ordinal)
        {
            super(name);
            _ordinal = ordinal;
        }

        int ordinal()
        {
            return _ordinal;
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
            File logs = new File(ConfigurationServiceFactory.getInstance().getBlackboardDir(), "logs");
            String level = ConfigurationServiceFactory.getInstance().getBbProperty("bbconfig.log.verbosity", "INFORMATION");
            _defaultLog = new Log(new File(logs, "bb-services-log.txt"), (Verbosity) BbEnum.fromFieldName(level, Verbosity.class));
        }
        return _defaultLog;
    }

    public synchronized void defineNewFileLog(String name, String path, Verbosity verbosity, Locale locale, boolean append)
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

    public void log(String message, Verbosity level)
    {
        getDefaultLog().log(message, level);
    }

    public void logDebug(String message)
    {
        getDefaultLog().logDebug(message);
    }

    public void logDebug(String message, Throwable error)
    {
        getDefaultLog().log(message, error, Verbosity.DEBUG);
    }

    public void logWarning(String message)
    {
        getDefaultLog().log(message, Verbosity.WARNING);
    }

    public void logWarning(String message, Throwable error)
    {
        getDefaultLog().log(message, error, Verbosity.WARNING);
    }

    public void logError(String message)
    {
        getDefaultLog().logError(message);
    }

    public void logError(String message, Throwable error)
    {
        getDefaultLog().logError(message, error);
    }

    public void logFatal(String message, Throwable error)
    {
        getDefaultLog().log(message, error, Verbosity.FATAL);
    }
}
