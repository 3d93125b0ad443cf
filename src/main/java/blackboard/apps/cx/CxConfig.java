package blackboard.apps.cx;

import blackboard.apps.cx.event.EventHandler;
import blackboard.apps.cx.util.CxUtil;
import blackboard.apps.cx.util.LogHook;
import blackboard.base.BbEnum;
import blackboard.data.course.Course;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The CxConfig class is used to define configurations associated with
 * conversion operations.
 *
 */
public class CxConfig implements Serializable
{
  private static final long serialVersionUID = -22209000499655790L;
  
  // Core attributes
  private Operation _eOperation = Operation.DEFAULT;
  private String    _strCourseId = null;
  private String    _strPackageName = null;
  private final List<Log>    _logList = new ArrayList<Log>();
  
  // Content selective restore and export attributes
  private final Set<String> _includeResourceTypeSet = new HashSet<String>();
  private final Set<Area> _includeAreaSet = new HashSet<Area>();
  private final Set<Area> _excludeAreaSet = new HashSet<Area>();
  private final Map<Area, Set<String>> _includeObjectMap = new HashMap<Area, Set<String>>();
  private final Map<Area, Set<String>> _excludeObjectMap = new HashMap<Area, Set<String>>();
  
  // Feature flags
  private final Map<String, Boolean> _featureMap = new HashMap<String, Boolean>();
  
  private String _csDir = "";
  private boolean _createChildFolder = false;
  private boolean _archiveCSItems = true;
  private boolean _includeGradeHistoryInArchive = false;
  private String _strHostName;
  private boolean _isCommandLineRequest = false;
  private boolean _isCourseConversion = false;
  
  /**
   * Course, log hooks and event handlers are transient. After deserialization they are null and
   * are rebuilt lazily by their getters.
   */
  private transient Course _course;
  
  private String _homeDir = "";
  private Set<String> _excludedCsFolderIds = null;
  
  // Logging extensions
  private transient List<LogHook> _logHookList = null;
  
  // Event handlers
  private transient List<EventHandler> _eventHandlers = null;
  
  // Feature list
  public static final String FTR_CREATE_ORG = "CreateOrg";
  public static final String FTR_BB5_LINK_TO_BRKIMG_FIX = "Bb5LinkToBrokenImageFix";
  
  public CxConfig(Operation eOperation, String strCourseId,
               String strPackageName)
  {
    _eOperation = eOperation;
    // Both ids are trimmed here, so null for either argument throws NullPointerException. equals()
    // also depends on them being non-null.
    _strCourseId = strCourseId.trim();
    _strPackageName   = strPackageName.trim();
    
    // Feature defaults
    _featureMap.put(FTR_CREATE_ORG, Boolean.FALSE);
    _featureMap.put(FTR_BB5_LINK_TO_BRKIMG_FIX, Boolean.TRUE);
  }

  /**
   * Constructor
   * @param eOperation
   * @param strCourseId
   * @param strPackageName
   * @param targetPath
   */
  public CxConfig(Operation eOperation, String strCourseId,
      String strPackageName, String targetPath)
  {
    this(eOperation, strCourseId, strPackageName, targetPath, true);
  }
  
  public CxConfig(Operation eOperation, String strCourseId,
                    String strPackageName, String targetPath, boolean createChildFolder)
  {
    this(eOperation, strCourseId, strPackageName);
    
    // The target path is kept only for incoming operations (IMPORT, RESTORE); for EXPORT or
    // ARCHIVE it is dropped silently, and getCSDir() then returns "".
    if (StringUtil.notEmpty(targetPath) && _eOperation.isIncoming())
    {
      _csDir = targetPath;      
      _createChildFolder = createChildFolder;
    }
  }

  public CxConfig(Operation eOperation, String strCourseId,
      String strPackageName, boolean archiveCSItems)
  {
    this(eOperation, strCourseId, strPackageName);
    
    setArchiveCSItems(archiveCSItems);
  }

  public Operation getOperation()            { return _eOperation; }
  public String    getCourseId()             { return _strCourseId; }
  // Replaces the course id with the given one if both match ignoring case,
  // otherwise throws an exception
  public void      updateCourseIdCase(String strNewCourseId) throws CxException
  {
	  // The comparison is case-insensitive but the stored id takes the caller's casing. A null
	  // argument throws NullPointerException.
	  if (strNewCourseId.toLowerCase().equals(_strCourseId.toLowerCase()))
	  {
		  _strCourseId = strNewCourseId;
	  } else
	  {
		  throw new CxException(CxUtil.getBundle().getString("cxconfig.invalid.course.id"));
	  }
  }
  public String    getPackageName()          { return _strPackageName; }
  
  public void addLog(String strLog)
  {
    _logList.add(new Log(strLog, null));
  }
  
  public void addLog(String strLog, LogService.Verbosity verbosity)
  {
    _logList.add(new Log(strLog, verbosity));
  }

  public List<Log> getLogs()
  {
    return _logList;
  }
  
  public void addLogHook(LogHook logHook)
  {
    getLogHooks().add(logHook);
  }
  
  public List<LogHook> getLogHooks()
  {
    // The list is created lazily, so it is also recreated after deserialization.
    if (_logHookList == null)
    {
      _logHookList = new ArrayList<LogHook>();
    }
    
    return _logHookList;
  }
  
  public void addEventHandler(EventHandler handler)
  {
    getEventHandlers().add(handler);
  }
  
  public List<EventHandler> getEventHandlers()
  {
    if (_eventHandlers == null)
    {
      _eventHandlers = new ArrayList<EventHandler>();
    }
    
    return _eventHandlers;
  }
  
  /**
   * Set a feature specifically by name
   * @param strName
   * @param bValue
   */
  public void setFeature(String strName, boolean bValue)
  {
    _featureMap.put(strName, bValue);
  }

  /**
   * Get a feature
   * @param strName
   * @return
   */
  public boolean getFeature(String strName)
    throws CxRuntimeException
  {
    Boolean bool = _featureMap.get(strName);
    
    if (bool != null)
    {
      return bool;
    }
    else
    {
      throw new CxRuntimeException("Unsupported feature \"" + strName + "\" specified.");
    }
  }
  
  // Content area inclusion/exclusion
  
  /**
   * Specify that an area that should be included in content operations.
   * @param eArea
   */
  public void includeArea(Area eArea)
  {
    _includeAreaSet.add(eArea);
  }

  /**
   * Specify that an resource type that should be included in content operations.
   * @param resourceType
   */
  public void includeResourceType(String resourceType)
  {
    _includeResourceTypeSet.add(resourceType);
  }

  /**
   * Specify that an object that should be included in content operations.
   * @param eArea
   */
  public void includeObject(Area eArea, String strId)
  {
    // Objects cannot be listed under ALL; such calls are dropped without notice.
    if (eArea == Area.ALL)
    {
      // Ignore; not allowed
    }
    else
    {
      Set<String> set = _includeObjectMap.get(eArea);
      if (set == null)
      {
        set = new HashSet<String>();
      }
      
      set.add(strId);
      // Putting the set back is needed only when it was just created, but it is harmless when the
      // set already existed.
      _includeObjectMap.put(eArea, set);
    }
  }
  
  /**
   * Specify that an area that should be excluded from content operations.
   * @param eArea
   */
  public void excludeArea(Area eArea)
  {
    _excludeAreaSet.add(eArea);
  }

  /**
   * Specify that an object that should be excluded from content operations.
   * @param eArea
   */
  public void excludeObject(Area eArea, String strId)
  {
    // As with includeObject, ids under ALL are ignored.
    if (eArea == Area.ALL)
    {
      // Ignore; not allowed
    }
    else
    {
      Set<String> set = _excludeObjectMap.get(eArea);

      if (set == null)
      {
        set = new HashSet<String>();
      }
      
      set.add(strId);
      _excludeObjectMap.put(eArea, set);
    }
  }
  
  /**
   * Determines if the resource type should be included.
   * @param resourceType
   * @return
   */
  public boolean shouldInclude(String resourceType)
  {
    // Archive and restore are never filtered: every resource type, area and object is included
    // whatever include and exclude calls were made.
    if((_eOperation == Operation.ARCHIVE) ||
        (_eOperation == Operation.RESTORE))
    {
      // Don't filter during archive and restore
      return true;
    }
    else
    {
      if(_includeResourceTypeSet.contains(resourceType))
      {
        return true;
      }
      else
      {
        // The type is neither an explicit inclusion nor a subject of area settings, so only the
        // ALL flags decide. Excluding ALL wins over including ALL, and with neither set the result
        // is false.
        if(_excludeAreaSet.contains(Area.ALL))
        {
          // Since we are excluding all
          return false;
        }
        else if(_includeAreaSet.contains(Area.ALL))
        {
          // We are only including all
          return true;
        }
        else
        {
          // An area hasn't been included
          return false;
        }
      }
    }
  }

  /**
   * Determines if the area should be included.
   * @param eArea
   * @return
   */
  public boolean shouldInclude(Area eArea)
  {
    if( (_eOperation == Operation.ARCHIVE) ||
        (_eOperation == Operation.RESTORE))
    {
      // Don't filter during archive and restore
      return true;
    }
    else
    {
      // Naming any specific object of an area is enough to include the area itself, even if the
      // area was excluded. This lets a single-object operation reach its area while ALL is
      // excluded.
      if(_includeObjectMap.get(eArea) != null)
      {
        // Include it
        return true;
      }
      else
      {
        return genericShouldIncludeArea(eArea);
      }
    }
  }
  
  /**
   * Determines if an area object id should be included in the operation.
   * @param eArea
   * @param strId
   * @return
   */
  public boolean shouldInclude(Area eArea, String strId)
  {
    return shouldInclude(eArea, strId, false);
  }

  
  /**
   * Determines if an area object id should be included in the operation.
   * @param eArea
   * @param strId
   * @param bBeSpecific
   * @return
   */
  public boolean shouldInclude(Area eArea, String strId, boolean bBeSpecific)
  {
    if( (_eOperation == Operation.ARCHIVE) ||
        (_eOperation == Operation.RESTORE))
    {
      // Don't filter during archive and restore
      return true;
    }
    else
    {
      Set<String> set = null;
      
      // Remember that specific exclusions override specific inclusions!
      
      set = _excludeObjectMap.get(eArea);
      // The exclusion check comes first, so an id both excluded and included for the same area
      // ends up excluded.
      if((set != null) && set.contains(strId))
      {
        // It's specifically excluded
        return false;
      }
      
      // Not specifically excluded; is it specifically included?
      
      set = _includeObjectMap.get(eArea);
      if((set != null) && set.contains(strId))
      {
        // It's specifically included
        return true;
      }

      // Not specifically included; what should we do?
      if(bBeSpecific)
      {
        // Be specific; don't consult parents
        return false;
      }
      else
      {
        // Go up the chain and ask parents if we should include
        return genericShouldIncludeArea(eArea);
      }
    }
  }

  private boolean genericShouldIncludeArea(Area eArea)
  {
    // Order of precedence: an area exclusion, then an area inclusion, then excluding ALL, then
    // including ALL. For example, excludeArea(ALL) plus includeArea(GRADEBOOK) includes GRADEBOOK
    // and nothing else.
    if(_excludeAreaSet.contains(eArea))
    {
      // Exclude it
      return false;
    }
    else if(_includeAreaSet.contains(eArea))
    {
      // Include it
      return true;
    }
    else
    {
      // Go up the chain and ask parents if we should include
      if(_excludeAreaSet.contains(Area.ALL))
      {
        // Since we are excluding all
        return false;
      }
      else if(_includeAreaSet.contains(Area.ALL))
      {
        // We are only including all
        return true;
      }
      else
      {
        // An area hasn't been included
        return false;
      }
    }
  }
  
  
  /**
   * Converts a string representation to an area enumerated type.  Accepts both
   * singular and plural forms.  (ALL is special and doesn't have a plural,
   * we automatically handle "ALLS" without a fuss.)
   * @param strArea
   * @return
   * @throws IllegalArgumentException
   */
  public static Area stringToArea(String strArea)
    throws IllegalArgumentException
  {
    // Upper case it!
    strArea = strArea.toUpperCase();
    
    try
    {
      return Area.fromFieldName(strArea);
    }
    catch (IllegalArgumentException iae)
    {
      // Failed; try converting to singular
      return Area.fromFieldName(strArea.substring(0, strArea.length() - 1));
    }
  }
   
  /**
   * A typsafe enumeration class used to represent operations.
   */
  static public final class Operation extends BbEnum
  {
    private static final long serialVersionUID = 8829113709617851514L;
    
    private boolean _bIsIncoming = false;
    
    private Operation(String enumFieldName, boolean bIsIncoming)
    {
      // Remember it's enum field name
      super(enumFieldName);
      
      _bIsIncoming = bIsIncoming;
    }
    
    public boolean isIncoming()
    {
      return _bIsIncoming;
    }
    
    public static final Operation IMPORT  = new Operation("IMPORT", true);
    public static final Operation EXPORT  = new Operation("EXPORT", false);
    public static final Operation RESTORE = new Operation("RESTORE", true);
    public static final Operation ARCHIVE = new Operation("ARCHIVE", false);
    
    // Define the default
    public static final Operation DEFAULT = (Operation)defineDefault(IMPORT);
    
    // Return all the values
    public static Operation[] getValues()
    {
      return (Operation[])BbEnum.getValues(CxConfig.Operation.class);
    }
    
    // Return the value for the specified external string
    public static Operation fromExternalString(String externalString)
        throws IllegalArgumentException
    {
      return (Operation)BbEnum.fromExternalString(externalString, CxConfig.Operation.class);
    }
    
    /**
     * Returns the enumerated value that corresponds to the specified field name.
     * @param fieldName
     * @return The enumerated
     */
    public static Operation fromFieldName(String fieldName) 
    {
      return (Operation)BbEnum.fromFieldName(fieldName, CxConfig.Operation.class);
    }
    
    public String toString()
    {
      return toFieldName();
    }
  }
  
  /**
   * A typsafe enumeration class used to represent areas.
   */
  static public final class Area extends BbEnum
  {
    private static final long serialVersionUID = -5211313161239109193L;
    
    private Area(String enumFieldName)
    {
      // Remember it's enum field name
      super(enumFieldName);      
    }

    
    public static final Area ALL                    = new Area("ALL");
    
    public static final Area ALIGNMENTS             = new Area("ALIGNMENTS");
    public static final Area ANNOUNCEMENT           = new Area("ANNOUNCEMENT");
    /**
     * The constant is named TEST but its field name is "ASSESSMENT". stringToArea and
     * fromFieldName therefore take "ASSESSMENT(S)", not "TEST".
     */
    public static final Area TEST                   = new Area("ASSESSMENT");
    public static final Area CALENDAR               = new Area("CALENDAR");
    public static final Area COLLABORATION          = new Area("COLLABORATION");
    public static final Area CONTENT                = new Area("CONTENT");
    public static final Area COURSESETTING          = new Area("COURSESETTING");
    public static final Area COURSETOC              = new Area("COURSETOC");
    public static final Area DISCUSSION             = new Area("DISCUSSION");
    public static final Area GLOSSARY               = new Area("GLOSSARY");
    public static final Area GRADEBOOK              = new Area("GRADEBOOK");
    public static final Area GROUP                  = new Area("GROUP");
    public static final Area NOTIFICATION_RULE      = new Area("NOTIFICATION_RULE");
    public static final Area POOL                   = new Area("POOL");
    public static final Area STAFFINFORMATION       = new Area("STAFFINFORMATION");
    public static final Area SURVEY                 = new Area("SURVEY");
    public static final Area TASK                   = new Area("TASK");
    public static final Area BLOG                   = new Area("BLOG");
    public static final Area JOURNAL                = new Area("JOURNAL");
    public static final Area AVAILABILITY_RULE      = new Area("AVAILABILITY_RULE");
    public static final Area RUBRIC                 = new Area("RUBRIC");
    
    // Define the default
    public static final Area DEFAULT = (Area)defineDefault(ALL);
    
    // Return all the values
    public static Area[] getValues()
    {
      return (Area[])BbEnum.getValues(Area.class);
    }
    
    // Return the value for the specified external string
    public static Area fromExternalString(String externalString) throws IllegalArgumentException
    {
      return (Area)BbEnum.fromExternalString(externalString, Area.class);
    }
    

    public boolean equals(Object obj)
    {
      // Equality and hashing go through the enum value rather than identity, so Area keys in the
      // sets and maps still match after deserialization creates new instances.
      return (compareTo(obj) == 0);
    };
    
    public int hashCode()
    {
      return toExternalString().hashCode();
    };
    
    /**
     * Returns the enumerated value that corresponds to the specified field name.
     * @param fieldName
     * @return The enumerated
     */
    public static Area fromFieldName(String fieldName) 
    {
      return (Area)BbEnum.fromFieldName(fieldName, Area.class);
    }
    
    public String toString()
    {
      return toFieldName();
    }
    
    public String toLowerString()
    {
      return toFieldName().toLowerCase();
    }
  }
  /**
   * When this flag is true, the CS folder is put into a child folder rather than the home folder.
   * @return
   */
  public boolean getIscreateChildFolder() 
  {
    return _createChildFolder;	  
  }
  
  /**
   * Returns the home directory.
   * @return
   */
  public String getHomeDir() {
		return _homeDir;
	}

  public void setHomeDir(String homeDir) {
		this._homeDir = homeDir;
	}

  /**
   * return the CSIds of the files which should not be archived
   * @return
   */
  public Set<String> getExcludedCsFolderIds() {
    return _excludedCsFolderIds;
  }

  /**
   * add Ids of the files which should not be archived
   */
  public void setExcludedCsFolderIds(String[] a_excludedXythosIds) {
    if (a_excludedXythosIds != null && a_excludedXythosIds.length > 0)
    {
      if (_excludedCsFolderIds == null)
      {
        // The set stays null until at least one array is given. Getters can return null, and
        // repeated calls add to the set rather than replacing it.
        _excludedCsFolderIds = new HashSet<String>();
      }
      for (String excludedXythosId : a_excludedXythosIds)
      {
        // Null and empty ids are skipped.
        if (StringUtil.notEmpty(excludedXythosId))
          _excludedCsFolderIds.add(excludedXythosId);
      }
    }
  }

  
  /**
   * A named log with an optional verbosity. A null verbosity means the default, as toString shows.
   */
  public static class Log implements Serializable
  {
    private static final long serialVersionUID = -348834404981627365L;
    
    private String    _strLogName = null;
    private LogService.Verbosity _verbosity = null;
    
    public Log(String strLogName, LogService.Verbosity verbosity)
    {
      _strLogName = strLogName;
      _verbosity = verbosity;
    }
    
    public String getLogName()
    {
      return _strLogName;
    }
    
    /**
     * If Verbosity is null, use the default verbosity
     * @return
     */
    public LogService.Verbosity getVerbosity()
    {
      return _verbosity;
    }
    
    @Override
    public boolean equals(Object obj) {
      boolean result = obj instanceof Log;
      if (result) {
        Log log = (Log)obj;
        result = result && Objects.equals(_verbosity, log._verbosity) && Objects.equals(_strLogName, log._strLogName);
      }
      return result;
    }

    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + ((_strLogName == null) ? 0 : _strLogName.hashCode());
      result = prime * result + ((_verbosity == null) ? 0 : _verbosity.hashCode());
      return result;
    }

    @Override
    public String toString()
    {
      return 
        "Log{" +
        "name=" + _strLogName +
        ", verbosity=" + (_verbosity == null ? "default" : _verbosity.toExternalString()) +
        "}";
    }
  }
  
  public String getHostName()
  {
    return _strHostName;
  }
  
  public void setHostName(String hostName)
  {
    _strHostName = hostName;
  }
  public boolean getIsCommandLineRequest()
  {
    return _isCommandLineRequest;
  }
  
  public void setIsCommandLineRequest(boolean commandLineRequest)
  {
    _isCommandLineRequest = commandLineRequest;
  }
  public boolean getIsCourseConversion()
  {
    return _isCourseConversion;
  }
  
  public void setIsCourseConversion(boolean courseConversion)
  {
    _isCourseConversion = courseConversion;
  }
  
  public boolean isArchiveCSItems()
  {
    return _archiveCSItems;
  }

  /**
   * Enable or disable the archive of CS items in a particular course.
   * @param archiveCSItems
   */
  public void setArchiveCSItems(boolean archiveCSItems)
  {
    _archiveCSItems = archiveCSItems;
  }
  
  public boolean isIncludeGradeHistoryInArchive()
  {
    return _includeGradeHistoryInArchive;
  }

  public void setIncludeGradeHistoryInArchive(boolean includeGradeHistoryInArchive)
  {
    _includeGradeHistoryInArchive = includeGradeHistoryInArchive;
  }
  public String getCSDir()
  {
    // A non-empty directory is returned with a trailing "/", for example "dir" becomes "dir/".
    // Callers can therefore prepend it directly.
    if (StringUtil.isEmpty(_csDir))
    {
      return "";
    }
    return _csDir + "/";
  }

  
  public void setCSDir(String csDir)
  {
    this._csDir = csDir;
  }

  /**
   * True when all areas are excluded and objects of exactly one area are included,
   * i.e. a single page/tool is being processed.
   */
  
  public boolean isSingleObjectOperation()
  {
    // True when ALL is excluded and ids were given for exactly one area. The number of ids in that
    // area does not matter.
    if (_excludeAreaSet.contains(Area.ALL) && _includeObjectMap.size() == 1)
    {
      return true;
    }

    return false;
  }

  public String toString()
  {
    StringBuilder strBuf = new StringBuilder();
    strBuf.append("CxConfig{");
    strBuf.append("operation=" + _eOperation);
    strBuf.append(", courseid=" + _strCourseId);
    strBuf.append(", package=" + _strPackageName);
    strBuf.append(", logs=" + _logList);
    strBuf.append(", resource_type_inclusions=" + _includeResourceTypeSet);
    strBuf.append(", area_inclusions=" + _includeAreaSet);
    strBuf.append(", area_exclusions=" + _excludeAreaSet);
    strBuf.append(", object_inclusions=" + _includeObjectMap);
    strBuf.append(", object_exclusions=" + _excludeObjectMap);
    strBuf.append(", features=" + _featureMap);
    strBuf.append(", strHostName=" + _strHostName);
    strBuf.append(", isCommandLineRequest=" + _isCommandLineRequest);
    strBuf.append(", isCourseConversion=" + _isCourseConversion);
    strBuf.append(", logHooks=" + _logHookList);
    strBuf.append(", eventHandlers=" + _eventHandlers);
    strBuf.append("}");
    
    return strBuf.toString();
  }
  
  public Course getCourse()
  {
    // The course is loaded once and cached. If loading fails, the error is logged and null is
    // returned, and the next call tries again.
    if (_course == null)
    {
      try
      {
        CourseDbLoader loader = CourseDbLoader.Default.getInstance();
        _course = loader.loadByCourseId(_strCourseId, null, true);
      }
      catch (PersistenceException e)
      {
        LogServiceFactory.getInstance().logError("Failed to load course " + _strCourseId, e);
      }
    }
    
    return _course;
  }

  public void setCourse(Course _course)
  {
    this._course = _course;
  }
  
  @Override
  public boolean equals(Object obj) {
    // Equality ignores the host name, flags, directories, course and hooks. Only the operation,
    // ids, logs, filters and features count, which matches hashCode except for resource types.
    if(!(obj instanceof CxConfig)) return false;
    CxConfig cfg = (CxConfig) obj;
    return _eOperation.compareTo(cfg._eOperation) == 0 &&
      _strCourseId.equals(cfg._strCourseId) && _strPackageName.equals(cfg._strPackageName) &&
      _includeAreaSet.equals(cfg._includeAreaSet) && _excludeAreaSet.equals(cfg._excludeAreaSet)
      && _logList.equals(cfg._logList) &&
      compareMaps(_includeObjectMap, cfg._includeObjectMap)  &&
      compareMaps(_featureMap, cfg._featureMap)  &&
      compareMaps(_excludeObjectMap, cfg._excludeObjectMap)  &&
      _includeResourceTypeSet.equals(cfg._includeResourceTypeSet); 
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result
        + ((_eOperation == null) ? 0 : _eOperation.hashCode());
    result = prime * result
        + ((_strCourseId == null) ? 0 : _strCourseId.hashCode());
    result = prime * result
        + ((_strPackageName == null) ? 0 : _strPackageName.hashCode());
    result = prime * result
        + ((_includeAreaSet == null) ? 0 : _includeAreaSet.hashCode());
    result = prime * result
        + ((_excludeAreaSet == null) ? 0 : _excludeAreaSet.hashCode());
    result = prime * result + ((_logList == null) ? 0 : _logList.hashCode());
    result = prime * result
        + ((_includeObjectMap == null) ? 0 : _includeObjectMap.hashCode());
    result = prime * result
        + ((_featureMap == null) ? 0 : _featureMap.hashCode());
    result = prime * result
        + ((_excludeObjectMap == null) ? 0 : _excludeObjectMap.hashCode());
    return result;
  }
  

  private boolean compareMaps(Map m1, Map m2)  {

      // The result is only m1.equals(m2); the loop after it does not change what is returned.
      boolean result = m1.equals(m2);
      if( result )  {
          for(Object key : m1.entrySet()) {
              Object obj = m1.get(key);
              if(obj != null) {
                  if(!m1.get(key).equals(m2.get(key))) 
                      break;
              }
          }
      }
      return result;
  }
  
}
