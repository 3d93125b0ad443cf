/*
 * Imports user records from comma-separated data files in a BBML_EXPORT/user_data folder into the
 * Learn user store, then archives each file that had no failed line. The two-argument init must
 * run first. It reads the -f folder, opens the log, makes the archive folder, lists the data
 * files, estimates the user total, sets up the progress flags and gets the user persister. execute
 * then runs doImport, which passes each file to parseFile, each line to saveRecord, and each fully
 * successful file to move2Archieve. successCount, _count and the flags list are shared across all
 * files, so progress and the final total cover the whole run.
 */
package blackboard.apps.ux;

import blackboard.admin.data.datasource.DataSource;
import blackboard.admin.persist.datasource.DataSourceLoader;
import blackboard.admin.persist.datasource.DataSourcePersister;
import blackboard.apps.ux.util.LogUtil;
import blackboard.data.ValidationException;
import blackboard.data.role.PortalRole;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.Application;
import blackboard.platform.ResultCode;
import blackboard.platform.RuntimeBbServiceException;
import blackboard.platform.StatusCode;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Keeps all run state in instance fields that are never reset, so one instance serves one import
 * run.
 */
public class Importer implements Application 
{
    /**
     * Maximum number of user records in one file
     */
  public static final int USERS_PER_FILE = 1000;
  /**
   * Estimated total of records, set by acountNums. It stays -1 until then, and progress lines are
   * printed only when it exceeds USERS_PER_FILE.
   */
  private int userCount = -1;
  /**
   * Data files accepted by FilenameFilterImpl, in the order listFiles returns them. Only the last
   * entry has its lines counted.
   */
  private File [] _dataList = null;
  /**
   * Pattern for the created and modified dates (fields 2 and 3). The date-only pattern on the next
   * line is for the birth date (field 12).
   */
  private static final SimpleDateFormat   SIMPLE_DF   = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
  private static final SimpleDateFormat   SIMPLE_DF_S = new SimpleDateFormat( "yyyy-MM-dd" );
  private LogUtil importLog = null;
  private String log_file_path;
  private static final String LOG_FILE = "ML-Import.log";
  private File archiveFolder = null;
  /**
   * Progress markers, eleven entries that all start false. The 10 to 19 percent band reads index
   * 0, but checkContrain only ever writes indices 1 and up.
   */
  private ArrayList<Boolean> flags = null;
  /**
   * Incremented only when persist returns without an exception.
   */
  private int successCount = 0;
  /**
   * Starts at 1 and is incremented after each record that reaches the persist step, so after k
   * such records it holds k+1.
   */
  private int _count = 1;
  /**
   * Stays null if the persister lookup in init fails.
   */
  private UserDbPersister _userPm = null;

  /**
   * The log is closed in finally, so it is released even if doImport throws. The result is SUCCESS
   * however many records failed.
   */
  public ResultCode execute()
  {
    try 
    {
      doImport();
    } 
    finally 
    {
      if(importLog != null)
      {
        importLog.closeLog();
      }
    }

    System.out.println("User import complete with " + successCount + " users successfully imported");

    return ResultCode.SUCCESS;
  }
  
  /**
   * Does nothing, so a running import cannot be stopped through this call.
   */
  public void abort()
  {
  }

  public StatusCode getStatusCode()
  {
    // Always reports OPERATING, whatever the import state.
    return StatusCode.OPERATING;
  }
  
  /**
   * Must run before execute. The private init may exit the JVM before the persister is fetched,
   * and a failed lookup only prints a stack trace, leaving _userPm null.
   */
  public void init(ConfigurationService config, String[] cArgs)
  {
    init(cArgs);

    try
    {
      _userPm = UserDbPersister.Default.getInstance();
    } 
    catch (PersistenceException pe) 
    {
      pe.printStackTrace();
    }
  }

  /**
   * Only the first -f is used, and the argument after it is the base folder. With no -f or an
   * empty folder, usage is printed and the JVM exits with status 0. The return value is always -1.
   */
  private int init(String [] cArgs)
  {
    boolean isUserData = false;
    String dataFolder = null;
    // The log always goes to logs/content-exchange/ML-Import.log under the Blackboard directory,
    // whichever data folder is given.
    this.log_file_path = ConfigurationServiceFactory.getInstance().getBlackboardDir().getAbsolutePath() + File.separator + "logs" + 
                          File.separator + "content-exchange" + File.separator + LOG_FILE;
    importLog = new LogUtil(log_file_path);

    for(int i = 0; i < cArgs.length; i++)
    {
      if(cArgs[i].equals("-f"))
      {
          dataFolder = cArgs[i+1];
          String archivePath = dataFolder + File.separator + "BBML_EXPORT" + File.separator + "archive";
          File temp = new File(archivePath);
          // File.mkdir creates one level and reports failure only by returning false. So archive
          // is created before user_data inside it, and a failure shows up only later, when
          // copying.
          temp.mkdir();
          archivePath = archivePath + File.separator + "user_data";
          archiveFolder = new File(archivePath);
          archiveFolder.mkdir(); 
          dataFolder = dataFolder + File.separator + "BBML_EXPORT" + File.separator + "user_data";
          isUserData = true;
          break;
      }
    }
    
    if(!isUserData || StringUtil.isEmpty(dataFolder))
    {
      printUsg();
      System.exit(0);
    }
    
    int temp = -1;      
    File file = new File(dataFolder);
    
    // A missing path, or a path that is a plain file, ends the run with status 0.
    if(file.exists() && file.isDirectory())
    {      
      _dataList = file.listFiles(new FilenameFilterImpl());
    }
    else
    {
      System.out.println("" + dataFolder + " does not exist");
      System.exit(0);
    }
    // Exits before acountNums, which reads the last array entry and would fail on an empty list.
    if(_dataList.length == 0)
    {
      String errMsg = "The source folder contains no correct user data files";
      System.out.println(errMsg);
      importLog.log(errMsg);
      System.exit(0);
    }

    this.acountNums();
    flags = new ArrayList<Boolean>();

    // Eleven entries, indices 0 to 10, because the 100 percent case marks up to index 10.
    for(int j = 1; j <= 11; j++)
    {
      flags.add(Boolean.FALSE);
    }

    return temp;
  }
  
  /**
   * Estimates the total without reading every file. Every file except the last is assumed to hold
   * exactly USERS_PER_FILE lines, and only the last file's lines are counted.
   */
  private int acountNums()
  {    
    File lastFile = _dataList[_dataList.length - 1];
    int temp = 0;
    
    try
    {
      RandomAccessFile raf = new RandomAccessFile(lastFile, "r");
      while((raf.readLine()) != null)
      {
        temp++;
      }
      raf.close();
    }
    catch(FileNotFoundException fnfe)
    {
      System.out.println("Can not find file " + lastFile);
    }
    catch(IOException ioe)
    {
      this.importLog.log(ioe.toString());
      ioe.printStackTrace();
    }

    // Example: 3 files whose last has 250 lines gives 2*1000 + 250 = 2250. If reading fails, temp
    // keeps the lines counted so far.
    userCount = (_dataList.length - 1)*USERS_PER_FILE + temp;
    System.out.println(userCount + " users to be imported ");

    return userCount;
  }
  
  private void printUsg()
  {
    System.out.println("Please provide the source directory (Where BBML_EXPORT data directory resides.");
    System.out.println("for example :-f c:\\bbdata or -f /usr/src/bbdata");
  }

  /**
   * A file that returns false stays in the data folder for a later run. On a rerun, users that
   * already exist are logged and skipped.
   */
  public void doImport()
  {
    boolean flag = false;

    for (int i = 0; i < _dataList.length; i++)
    {
      flag = parseFile(_dataList[i]);
      if(flag == true)
      {
        // moving to archive
        this.move2Archieve(_dataList[i]);
      }
    }
  }

  /**
   * Copies in 5 KB chunks, then deletes the source. A same-named file already in the archive is
   * overwritten. If an exception occurs before the delete, the original stays where it was.
   */
  private void move2Archieve(File file)
  {
      try
      {
        FileInputStream input = new FileInputStream(file);
        FileOutputStream output = new FileOutputStream(archiveFolder + File.separator + file.getName());
        byte[] buffer = new byte[5*1024];
        int len;

        while ((len = input.read(buffer)) != -1)
        {
          output.write(buffer, 0, len);
        }
        output.flush();
        output.close();
        input.close(); 

        // deleting the original file
        file.delete();
      }
      catch(Exception ioe)
      {
        System.out.println("Failed to move the user data to the archive directory. Please check the file permission.");
        importLog.log(ioe.toString());
      }     
  }

  /**
   * Lines are read as UTF-8 and saved one by one. A failing line does not stop the rest, but it
   * makes the result false, so the file is not archived.
   */
  private boolean parseFile(File userData)
  {
    String temp = null;
    boolean flag = false;
    boolean result = true;
    
    try
    {      
      BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(userData), "UTF-8"));
      while((temp = br.readLine()) != null)
      {
        try
        {
          // saveRecord returns false when field 41 is the literal null. Such a user is never
          // persisted.
          flag = saveRecord(temp);
          if(flag == false)
          {
            result = false;
          }
        }
        catch(Exception pe)
        {
          result = false;
          importLog.log("User failed to import due to unexpected error, please check the user name size in the user data file.");
          importLog.log("The failed line of data reads:" + temp);
          importLog.log("Please fix this line and run the import again.");
          importLog.log(pe.toString());
        }
      }
      br.close();
    }
    catch(IOException e)
    {
      e.printStackTrace();
      result = false;
      importLog.log(e.toString());
    }
    return result;
  }
  
  /**
   * Fields are positional, 0 to 41, and each missing value must be written as null. Field 4 is
   * read first, so a line needs at least 5 fields to reach the guest check and 42 to be saved. The
   * user is persisted only inside the field 41 block.
   */
  private boolean saveRecord(String strRecord) throws ParseException, PersistenceException, RuntimeBbServiceException 
  {
    boolean flag = false;
    // StringTokenizer drops empty tokens, so two adjacent commas give no empty field and every
    // later field shifts one place left.
    StringTokenizer st = new StringTokenizer(strRecord, ",");
    User user = new User();
    List<String> propertyList = new ArrayList<String>();
    Map<String, Id> dsMap = new HashMap<String, Id>();
    String dsMLConversion = "MLCONV-DS-";
    DataSourcePersister dsPersister = DataSourcePersister.Default.getInstance();

    DataSourceLoader dsLoader = DataSourceLoader.Default.getInstance();
    // All data sources are loaded again for each record, and dsMap is local. A source created for
    // one record is therefore found by the next record through this reload.
    List<DataSource> dsList = dsLoader.loadAll();

    for(int i = 0; i < dsList.size(); i++)
    {
      DataSource ds = dsList.get(i);
      dsMap.put(ds.getBatchUid(), ds.getId());
    }

    while (st.hasMoreTokens())
    {
      String tmpstr = st.nextToken();

      // The pair "|;" stands for a comma inside a value. For example, "Smith|; Jr" becomes "Smith,
      // Jr".
      if(tmpstr.indexOf("|;") != -1)
      {
          tmpstr = tmpstr.replaceAll("[|];", ",");
      }
      
      propertyList.add(tmpstr);
    }
    // A guest line is skipped but still counts as success, so it does not keep the file out of the
    // archive.
    if(propertyList.get(4).trim().equals("guest"))
    {
        //we don't set guest.
        return true;
    }

    try
    {
        if(propertyList.get(4).trim().equals("administrator"))
        {
            // The administrator record always gets the user id with key 1.
            Id id = Id.generateId(new DataType(User.class), 1);
            user.setId(id);
        }
        if(!propertyList.get(0).trim().equals("null"))
        {
            user.setCity(propertyList.get(0));
        }
        if(!propertyList.get(1).trim().equals("null"))
        { 
  
          Object dsML = propertyList.get(1);

          // A value above 2 maps to a data source by batch uid, for example 5 gives MLCONV-DS-5. A
          // non-numeric value throws NumberFormatException up to parseFile.
          if(Integer.parseInt((String)dsML) > 2)
          {
            String dsBatchUid = dsMLConversion + (String)dsML;
            if(dsMap.get(dsBatchUid) != null)
            {
              user.setDataSourceId(dsMap.get(dsBatchUid));
            }
            else
            {
              // The new source is reloaded by batch uid to get its id. If validation fails, the
              // user gets no data source.
              DataSource ds = new DataSource();
              ds.setBatchUid(dsBatchUid);
              ds.setDescription(dsBatchUid);

              try
              {
                dsPersister.create(ds);
                Id dsId = dsLoader.loadByBatchUid(dsBatchUid).getId();
                dsMap.put(dsBatchUid, dsId);
                user.setDataSourceId(dsId);
              }
              catch (ValidationException e)
              {
                user.setDataSourceId(null);
              }
            }
          }
          else
          {
            // A value of 2 or less is used directly as the data-source id key.
            user.setDataSourceId(Id.generateId(new DataType(User.class),(String) dsML));
          }
        }
    }
    catch(PersistenceException pe)
    {
        // Only the data-source and id steps are covered here. After a PersistenceException, the
        // rest of the record is still filled in.
        pe.printStackTrace();
    }
   
    if(!propertyList.get(2).trim().equals("null"))
    {
        // created date
        Calendar calendar = Calendar.getInstance();
        // The value is parsed untrimmed. A ParseException goes up to parseFile and counts the line
        // as failed.
        calendar.setTime(SIMPLE_DF.parse( propertyList.get(2) ));
        user.setCreatedDate(calendar);
    }
    if(!propertyList.get(3).trim().equals("null"))
    {
        // modified date
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(SIMPLE_DF.parse( propertyList.get(3) ));
        user.setModifiedDate(calendar);
    }
    if(!propertyList.get(4).trim().equals("null"))
    {
        // batch id
        user.setBatchUid(propertyList.get(4));
    }
    if(!propertyList.get(5).trim().equals("null"))
    {
        // user name
        user.setUserName(propertyList.get(5));
    }
    if(!propertyList.get(6).trim().equals("null"))
    {
        // password
        user.setPassword(propertyList.get(6));
    }
    if(!propertyList.get(7).trim().equals("null"))
    {
        // first name
        user.setGivenName(propertyList.get(7));
    }
    if(!propertyList.get(8).trim().equals("null"))
    {
        // middle name
        user.setMiddleName(propertyList.get(8));
    }
    if(!propertyList.get(9).trim().equals("null"))
    {
        // last name
        user.setFamilyName(propertyList.get(9));
    }
    if(!propertyList.get(10).trim().equals("null"))
    {
        // gender
        if(propertyList.get(10).trim().equals("M"))
            user.setGender(User.Gender.MALE);
        if(propertyList.get(10).trim().equals("F"))
            user.setGender(User.Gender.FEMALE);
    }
    if(!propertyList.get(11).trim().equals("null"))
    {
        // edu level
        if(propertyList.get(11).trim().equals("8"))
            user.setEducationLevel(User.EducationLevel.K_8);
        if(propertyList.get(11).trim().equals("12"))
            user.setEducationLevel(User.EducationLevel.HIGH_SCHOOL);
        if(propertyList.get(11).trim().equals("13"))
            user.setEducationLevel(User.EducationLevel.FRESHMAN);
        if(propertyList.get(11).trim().equals("14"))
            user.setEducationLevel(User.EducationLevel.SOPHOMORE);
        if(propertyList.get(11).trim().equals("15"))
            user.setEducationLevel(User.EducationLevel.JUNIOR);
        if(propertyList.get(11).trim().equals("16"))
            user.setEducationLevel(User.EducationLevel.SENIOR);
        if(propertyList.get(11).trim().equals("18"))
            user.setEducationLevel(User.EducationLevel.GRADUATE_SCHOOL);
        if(propertyList.get(11).trim().equals("20"))
            user.setEducationLevel(User.EducationLevel.POST_GRADUATE_SCHOOL);
    }
    if(!propertyList.get(12).trim().equals("null"))
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(SIMPLE_DF_S.parse( propertyList.get(12) ));
        user.setBirthDate(calendar);
    }
 
    // title
    if(!propertyList.get(13).trim().equals("null"))
    {
        user.setTitle(propertyList.get(13));
    }
    if(!propertyList.get(14).trim().equals("null"))
    {
        user.setStudentId(propertyList.get(14));
    }
    if(!propertyList.get(15).trim().equals("null"))
    { 
        user.setEmailAddress(propertyList.get(15));
    }
    if(!propertyList.get(16).trim().equals("null"))
    {
        user.setJobTitle(propertyList.get(16));
    }
    if(!propertyList.get(17).trim().equals("null"))
    {
        // department
        user.setDepartment(propertyList.get(17));
    }
    if(!propertyList.get(18).trim().equals("null"))
    {
        user.setCompany(propertyList.get(18));
    }
    // mailing address
    if(!propertyList.get(19).trim().equals("null"))
    {
        user.setStreet1(propertyList.get(19));
    }
    if(!propertyList.get(20).trim().equals("null"))
    {
      // Only keys 1 to 7 set a portal role id. A failed id generation is logged at debug level,
      // and the record goes on without a role.
      int pkVal = Integer.parseInt(StringUtil.valueOf(propertyList.get(20).trim(),"-1"));

      if((pkVal >= 1) && (pkVal <= 7))
      {
        try
        {
          user.setPortalRoleId(Id.generateId(PortalRole.DATA_TYPE, pkVal));
        }
        catch(Exception exc)
        {
          LogServiceFactory.getInstance().logDebug("portal role generation failure", exc);
        }
      }
    }
    if(!propertyList.get(21).trim().equals("null"))
    {
        // state
        user.setState(propertyList.get(21));
    }
    if(!propertyList.get(22).trim().equals("null"))
    {
        // zip code
        user.setZipCode(propertyList.get(22));
    }
    if(!propertyList.get(23).trim().equals("null"))
    {
        // country
        user.setCountry(propertyList.get(23));
    }
    if(!propertyList.get(24).trim().equals("null"))
    {
        // business phone 1
        user.setBusinessPhone1(propertyList.get(24));
    }
    if(!propertyList.get(25).trim().equals("null"))
    {
        // business phone 2
        user.setBusinessPhone2(propertyList.get(25));
    }
    // home phone 1
    if(!propertyList.get(26).trim().equals("null"))
    {
        user.setHomePhone1(propertyList.get(26));
    }
    if(!propertyList.get(27).trim().equals("null"))
    {
        // home phone 2
        user.setHomePhone2(propertyList.get(27));
    }
    //mobile phone
    if(!propertyList.get(28).trim().equals("null"))
    {
        user.setMobilePhone(propertyList.get(28));
    }
    //business fax
    if(!propertyList.get(29).trim().equals("null"))
    {
        user.setBusinessFax(propertyList.get(29));
    }
    //home fax
    if(!propertyList.get(30).trim().equals("null"))
    {
        user.setHomeFax(propertyList.get(30));
    }
    //web page
    if(!propertyList.get(31).trim().equals("null"))
    {
        user.setWebPage(propertyList.get(31));
    }
    //settings
    if(!propertyList.get(32).trim().equals("null"))
    {
        user.setSettings(propertyList.get(32));
    }
    //CDromDrivePC
    if(!propertyList.get(33).trim().equals("null"))
    {
        user.setCDRomDrivePC(propertyList.get(33));
    }
    //CDromDriveMac
    if(!propertyList.get(34).trim().equals("null"))
    {
        user.setCDRomDriveMac(propertyList.get(34));
    }
    // public information
    if(!propertyList.get(35).trim().equals("null"))
    {
        // Only an upper-case Y gives true. Any other non-null value, such as y or N, gives false.
        // The same holds for fields 36 to 40.
        if(propertyList.get(35).trim().equals("Y"))
            user.setIsInfoPublic(true);
        else
            user.setIsInfoPublic(false);
    }
   
    if(!propertyList.get(36).trim().equals("null"))
    {
        if(propertyList.get(36).trim().equals("Y"))
            user.setShowAddressInfo(true);
        else
            user.setShowAddressInfo(false);
    }
    if(!propertyList.get(37).trim().equals("null"))
    {
        if(propertyList.get(37).trim().equals("Y"))
            user.setShowAddContactInfo(true);
        else
            user.setShowAddContactInfo(false);
    }
    if(!propertyList.get(38).trim().equals("null"))
    {
        if(propertyList.get(38).trim().equals("Y"))
            user.setShowWorkInfo(true);
        else
            user.setShowWorkInfo(false);
    }
     if(!propertyList.get(39).trim().equals("null"))
    {
        if(propertyList.get(39).trim().equals("Y"))
            user.setShowEmailInfo(true);
        else
            user.setShowEmailInfo(false);
    }
    if(!propertyList.get(40).trim().equals("null"))
    {
        if(propertyList.get(40).trim().equals("Y"))
            user.setIsAvailable(true);
        else
            user.setIsAvailable(false);
    }
    if(!propertyList.get(41).trim().equals("null"))
    {
        // system role
        if(propertyList.get(41).trim().equals("n"))
            user.setSystemRole(User.SystemRole.NONE);
        if(propertyList.get(41).trim().equals("u"))
            user.setSystemRole(User.SystemRole.GUEST);
        if(propertyList.get(41).trim().equals("z"))
            user.setSystemRole(User.SystemRole.SYSTEM_ADMIN);
        if(propertyList.get(41).trim().equals("h"))
            user.setSystemRole(User.SystemRole.SYSTEM_SUPPORT);
        if(propertyList.get(41).trim().equals("c"))
            user.setSystemRole(User.SystemRole.COURSE_CREATOR);
        if(propertyList.get(41).trim().equals("a"))
           user.setSystemRole(User.SystemRole.ACCOUNT_ADMIN);

        try 
        {
          _userPm.persist(user);
          
          importLog.log("User " + propertyList.get(5) + " imported successfully.");
          successCount++;
        } 
        catch (ValidationException ve) 
        {
          ve.printStackTrace();
          importLog.log(ve.toString());
        }
        catch (PersistenceException pe) 
        {
          // Any PersistenceException is logged as the user already existing, and the line is not
          // counted as failed.
          importLog.log("User " + propertyList.get(5) + "  exists in Bb Learn, skipping ...");
        }

        // Set even when persist was rejected, so a file can be archived with users that were not
        // stored.
        flag = true;
        _count++;

        // batch feedback
        if(this.userCount > USERS_PER_FILE)
        {
          this.viewProgressByTen(this._count, this.userCount);
        }
    }

    
    return flag;
  }
  
  /**
   * temp is the integer percent of _count against the estimate. Example: userCount 2500 and _count
   * 250 gives 250*100/2500 = 10, the first band. Percentages above 100 match no band.
   */
  private void viewProgressByTen(int currentNum, int totalNum)
  {
    int temp = currentNum * 100 / totalNum;
    boolean flag = false;
    int pos = -1;

    // Each band checks flags at its own index pos, while checkContrain marks indices 1 through
    // pos+1. So a band whose index was already marked by a lower band makes no call.
    if(temp >= 10 && temp < 20)
    {
      pos = 0;
      flag = flags.get(pos).booleanValue();

      if(flag == false)
      {
        this.checkContrain(1);
      }
    }
    if(temp >= 20 && temp < 30)
    {
      pos = 1;
      flag = flags.get(pos).booleanValue();

      if(flag == false)
      {
        this.checkContrain(1+1);
      }
    }
    if(temp >= 30 && temp < 40)
    {
      pos = 2;
      flag = flags.get(pos).booleanValue();

      if(flag == false)
      {
        this.checkContrain(2+1);
      }
    }
    if(temp >= 40 && temp < 50)
    {
      pos = 3;
      flag = flags.get(pos).booleanValue();

      if(flag == false)
      {
        this.checkContrain(3+1);
      }
    }
    if(temp >= 50 && temp < 60)
    {
      pos = 4;      
      flag = flags.get(pos).booleanValue();

      if(flag == false)
      {
        this.checkContrain(4+1);
      }
    } 
    if(temp >= 60 && temp < 70)
    {
      pos = 5;
      flag = flags.get(pos).booleanValue();

      if(flag == false)
      {
        this.checkContrain(5+1);
      }
    }
    if(temp >= 70 && temp < 80)
    {
      pos = 6;
      flag = flags.get(pos).booleanValue();

      if(flag == false)
      {
        this.checkContrain(6+1);
      }
    }
    if(temp >= 80 && temp < 90)
    {
      pos = 7;
      flag = flags.get(pos).booleanValue();

      if(flag == false)
      {
        this.checkContrain(7+1);
      }
    }
    if(temp >= 90 && temp < 100)
    {
      pos = 8;
      flag = flags.get(pos).booleanValue();

      if(flag == false)
      {
        this.checkContrain(8+1);
      }
    }
    // Exactly 100 percent calls checkContrain(10) with no flag check. It prints only for indices
    // that are still unmarked.
    if(temp == 100)
    {
      this.checkContrain(9+1);
    }

  }

  /**
   * Marks each unmarked index from 1 to pos and prints userCount*pos/10 for each newly marked one.
   * Example: pos 3, userCount 2500, with indices 2 and 3 unmarked, prints 750 twice.
   */
  private void checkContrain(int pos)
  {
    boolean flag = false;
    for(int i = 1; i <= pos; i++)
    {
      flag = flags.get(i).booleanValue();
      
      if(flag == false)
      {
        flags.set(i, true);
        System.out.println(this.userCount*pos/10 + " users imported");
      }
    }
    
  }

  /**
   * Judges by name only and is case-sensitive. For example, user1.data is accepted, User1.data is
   * rejected, and user1.dat is rejected.
   */
  private static class FilenameFilterImpl implements FilenameFilter
  {
    public boolean accept(File dir, String name)
    {
      boolean flag = false;
      if(name.startsWith("user") && name.endsWith("data"))
      {
        flag = true;
      }
      return flag;
    }
  }
}
