/*
 * Holds the settings for a content-system file move: the trimmed course ids, the target directory,
 * and the logs and log hooks to write to. The object is built once with ids and a path, and logs
 * and hooks are then appended before it is handed on. The getters return the live lists, so
 * callers that add to them change this object. Log hooks are left out of the serialized form and
 * come back as a fresh empty list on first access.
 */
package blackboard.apps.mover;

import blackboard.apps.cx.util.LogHook;
import blackboard.platform.log.LogService;
import blackboard.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Configuration file that holds all information required to move courses from one
 * content system directory to another.
 *
 */
public class MoverConfig implements Serializable
{
  private static final long serialVersionUID = 1L;

  private final List<String> _courseIds;
  private final List<Log> _logList;

  private final String _csDir;

  /**
   * transient since it isn't serializable.
   */
  private transient List<LogHook> _logHookList = null;

  public MoverConfig(List<String> courseIds, String targetPath)
  {
      // Each id is trimmed as it is copied, so " C101 " is stored as "C101"; a null list or null
      // entry throws NullPointerException here.
      _courseIds = new ArrayList<String>();
      for (String courseId : courseIds) {
          _courseIds.add(courseId.trim());
      }
      _csDir = targetPath;
      _logList = new ArrayList<Log>();
  }

  public List<String> getCourseIds()
  {
      return this._courseIds;
  }

  /**
   * Add a log at the default verbosity
   * @param strLog name or path of the log
   */
  public void addLog( String strLog )
  {
      // A null verbosity stands for the default level, which toString shows as "default".
      _logList.add( new Log(strLog, null) );
  }

  public List<Log> getLogs()
  {
      return _logList;
  }

  /**
   * Add a log hook configuration
   * @param logHook log hook to add
   */
  public void addLogHook( LogHook logHook )
  {
    getLogHooks().add(logHook);
  }

  public List<LogHook> getLogHooks()
  {
    // Creating the list lazily also covers deserialization, because the transient field comes back
    // null.
    if (_logHookList == null)
    {
      _logHookList = new ArrayList<LogHook>();
    }
    return _logHookList;
  }

  public String getCSDir()
  {
      // A null or empty path yields "", so callers can test for no target; otherwise a slash is
      // appended, turning "/data/cs" into "/data/cs/".
      if (StringUtil.isEmpty(_csDir) )
      {
          return "";
      }
      else
      {
          return _csDir + "/";
      }
  }

  @Override
  public String toString()
  {
    StringBuilder strBuf = new StringBuilder("MoverConfig{");
    strBuf.append("courseids=[" ).append(StringUtil.join(_courseIds, ",")).append("]");
    strBuf.append( ", logs=" ).append( _logList );
    strBuf.append( ", logHooks=" ).append( _logHookList );
    strBuf.append("}");
    return strBuf.toString();
  }

  public static class Log implements Serializable
  {
    /**
     * Generated serial version UID
     */
    private static final long serialVersionUID = -348834404981627365L;
    private String _strLogName = null;
    private LogService.Verbosity _verbosity = null;

    public Log( String strLogName, LogService.Verbosity verbosity )
    {
      _strLogName = strLogName;
      _verbosity = verbosity;
    }

    public String getLogName()
    {
      return _strLogName;
    }

    public LogService.Verbosity getVerbosity()
    {
      return _verbosity;
    }

    @Override
    public boolean equals( Object obj )
    {
      boolean result = (obj instanceof Log);
      if ( result )
      {
        Log log = (Log)obj;
        // Both name and verbosity must match, with two nulls counting as equal; hashCode combines
        // the same two fields.
        result = result && Objects.equals( _verbosity, log._verbosity );
        result = result && Objects.equals( _strLogName, log._strLogName );
      }
      return result;
    }

    @Override
    public int hashCode()
    {
      final int prime = 31;
      int result = 1;
      result = prime * result + ((_strLogName == null) ? 0 : _strLogName.hashCode());
      result = prime * result + ((_verbosity == null) ? 0 : _verbosity.hashCode());
      return result;
    }

    @Override
    public String toString()
    {
      return "Log{name=" + _strLogName + ", verbosity=" + ((_verbosity == null) ? "default" : _verbosity.toExternalString()) + "}";
    }
  }
}
