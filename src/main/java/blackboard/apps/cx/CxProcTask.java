package blackboard.apps.cx;

import blackboard.apps.cx.cartridge.DownloadUrl;
import blackboard.data.cartridge.CartridgeDownload;
import blackboard.data.course.Course;
import blackboard.persist.PersistenceException;
import blackboard.persist.cartridge.CartridgeDownloadDAO;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.user.UserEmailView;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.context.UnsetContextException;
import blackboard.platform.email.BbMail;
import blackboard.platform.email.BbMailManagerFactory;
import blackboard.platform.email.EmailUserLoaderUtil;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.service.VirtualInstallationManager;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;
import blackboard.platform.vxi.service.VirtualSystemException;
import blackboard.util.PlatformUtil;
import blackboard.util.StringUtil;
import blackboard.util.singleton.SingletonTimerTask;

import com.xythos.exec.Exec;
import com.xythos.exec.ExecFactory;
import com.xythos.exec.ExecuteException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.InternetAddress;

/**
 * The lock id keeps only one instance of this timer task running at a time across the application
 * servers that share it.
 */
public class CxProcTask extends SingletonTimerTask
{
  private static final String LOCK_ID = "bb.cxproctask";

  public CxProcTask()
  {
    super(LOCK_ID);
  }

  private static final Log LOG = LogServiceFactory.getInstance();

  /**
   * @see blackboard.util.singleton.SingletonTimerTask#execute()
   */
  @Override
  public void execute() throws Exception
  {
    // Find all VIs
    List<VirtualInstallation> virtualInsts = getAllVirtualInstallations();

    // For each Virtual Installation
    for (VirtualInstallation vi : virtualInsts)
    {
      try
      {
        // A context must be bound for each virtual installation before loading its downloads; the
        // finally block always releases it, even after a failure.
        ContextManagerFactory.getInstance().setContext(vi);
        importCartridgesForVI();
      }
      catch (Exception e)
      {
        // A failure is logged and the loop goes on to the next virtual installation.
        LOG.logError("Unexpected failure processing VI " + vi.getBbUid(), e);
      }
      finally
      {
        // To ensure we always get to the next VI
        ContextManagerFactory.getInstance().releaseContext();
      }
    }
  }

  /**
   * Get a List of all VirtualInstallation(s).
   *
   * @return A List of all VirtualInstallation instances.
   */
  private List<VirtualInstallation> getAllVirtualInstallations()
  {
    VirtualInstallationManager vim = VirtualInstallationManagerFactory.getInstance();
    return vim.getAllVirtualInstallations();
  }

  /**
   * Perform a cartridge import for the current VirtualInstallation context.
   *
   * @throws VirtualSystemException The Virtual System Layer throws this.
   * @throws PersistenceException A Database access error.
   */
  private void importCartridgesForVI() throws VirtualSystemException, PersistenceException, UnsetContextException
  {
    // Get the current hostname.
    ConfigurationService cs = ConfigurationServiceFactory.getInstance();
    String hostname = cs.getBbProperty("bbconfig.appserver.machinename");
    String bbUid = ContextManagerFactory.getInstance().getContext().getVirtualInstallation().getBbUid();
    // The host name is only used in this debug message.
    LOG.logDebug(String.format("Checking %s for %s", bbUid, hostname));

    // Load all pending cartridge download records.
    CartridgeDownloadDAO cartDownloadDao = CartridgeDownloadDAO.getInstance();
    List<CartridgeDownload> cartDownloads = cartDownloadDao.loadAllPendingDownload();
    if (null == cartDownloads || cartDownloads.size() == 0)
    {
      // Didn't find any cartridges
      return;
    }

    // For each Download (which is within this VI) 
    for (CartridgeDownload cartDownload : cartDownloads)
    {
      try
      {
        // Each cartridge fails on its own; an error is logged and the rest still run.
        importCartridge(cartDownload);
      }
      catch (Exception e)
      {
        LOG.logError("Cartridge import failed", e);
      }
    }
  }

  /**
   * Import a single CartridgeDownload (for this VI).
   * 
   * @param cartDownload A CartridgeDownload instance to process.
   * @throws PersistenceException A database access issue.
   * @throws ExecuteException A general execution failure.
   * @throws IOException An IO error.
   */
  private void importCartridge(CartridgeDownload cartDownload) throws PersistenceException, IOException, ExecuteException
  {
    // Build the URL content-exchange will fetch the cartridge from.
    String cartridgeUrl = getDownloadUrl(cartDownload);

    Course course = CourseDbLoader.Default.getInstance().loadById(cartDownload.getCourseId());
    LOG.logDebug(String.format("Running %s for %s", cartridgeUrl, course.getCourseId()));

    // Run it and capture the output.
    String logOutput = performImport(cartridgeUrl, course);

    // Send an email to the course instructor with the output
    try
    {
      mailResultToInstructor(course, logOutput);
    }
    catch (Exception e)
    {
      LOG.logError("Failed to mail results to instructor", e);
    }
  }

  /**
   * Perform the main work in importing a single cartridge.
   *
   * @param cartridgeUrl Location of cartridge file
   * @param course A blackboard.data.course.Course instance that is the current import target.
   * @return Status results from the command performed.
   * @throws PersistenceException A database access error.
   * @throws IOException An IO error.
   * @throws ExecuteException A general execution failure.
   */
  private String performImport(String cartridgeUrl, Course course) throws PersistenceException, IOException,
      ExecuteException
  {
    Context context = ContextManagerFactory.getInstance().getContext();
    String bbUid = context.getVirtualInstallation().getBbUid();
    // The -V argument is the app server machine name, not the virtual host name.
    String hostname = getHostname();
    File contentExchangeScript = getContentExchangeScript();
    File courseLog = getBasicCourseLog(course);

    List<String> command = new ArrayList<String>();
    command.add(contentExchangeScript.getAbsolutePath());
    command.add("-B");
    command.add(bbUid);
    command.add("-V");
    command.add(hostname);
    command.add("-o");
    command.add("import");
    command.add("-c");
    command.add(course.getCourseId());
    command.add("-f");
    command.add(cartridgeUrl);
    command.add("-i");
    command.add("all");
    command.add("-l");
    command.add(courseLog.getAbsolutePath());
    // -l is given twice: once for the log file and once for STDOUT, so the output can be captured
    // for the email.
    command.add("-l");
    command.add("STDOUT");

    String commandStr = StringUtil.join(command, " ");
    LOG.logDebug("Executing " + commandStr);
    Exec proc = ExecFactory.create(command.toArray(new String[command.size()]));
    // A non-zero exit code is only logged; stdout is still returned and mailed.
    int result = proc.run(true);
    if (result != 0)
    {
      LOG.logError("Bad result code: " + result + " executing:" + commandStr);
    }
    return proc.getStdOut();
  }

  /**
   * Email the result to the instructor, or fallback to the admin if the instruction can't be found.
   *
   * @param course The blackboard.data.course.Course instance that the import was performed for. This is
   *        used to find the instructor 
   * @param logOutput The log output that was returned from the command line execution, we'll use it directly
   *        in the email content to the instructor. 
   * @throws Exception If it fails, we notify the caller.
   */
  private void mailResultToInstructor(Course course, String logOutput) throws Exception
  {
    InternetAddress adminEmail = EmailUserLoaderUtil.loadSystemAdminDesignateInternetAddress();
    String recipientEmail = getCourseInstructorEmail(course, adminEmail);
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("content_exchange");

    String logBody;
    try
    {
      logBody = logOutput;

      // Summarize the important bits for the email -- (warnings and errors) if needed.
      String lcLogBody = logOutput.toLowerCase();
      // The check is case-insensitive; when it finds "warning" or "error", a fixed bundle message
      // replaces the full log in the email.
      if (lcLogBody.contains("warning") || lcLogBody.contains("error"))
      {
        logBody = bundle.getString("cxproc.log.shows.problems");
      }
    }
    catch (Exception e)
    {
      LOG.logError("Failed to read detailedLog", e);
      // A null logOutput throws in toLowerCase and ends up here with the empty-log message.
      logBody = bundle.getString("cxproc.log.is.empty");
    }

    BbMail bbmail = BbMailManagerFactory.getInstance().createMessage();
    bbmail.setFrom(adminEmail);
    bbmail.addTo(recipientEmail);
    bbmail.setSubject(bundle.getString("cxproc.mail.subject", course.getCourseId()));
    String messageBody = bundle.getString("cxproc.mail.body", 
        new String[]{course.getCourseId(), course.getTitle(), adminEmail.getAddress(), logBody});
    bbmail.setBody(messageBody);
    bbmail.send();
  }

  /**
   * Find this VI's hostname to reference itself.
   * 
   * @return A String representation of this VI's hostname.
   */
  private String getHostname()
  {
    ConfigurationService cs = ConfigurationServiceFactory.getInstance();
    return cs.getBbProperty("bbconfig.appserver.machinename");
  }

  /**
   * Get the CCAP URL for this CartridgeDownload.
   *
   * @param cartDownload a CartridgeDownload instance.
   * @return A CCAP url to the cartridge download location.
   */
  private String getDownloadUrl(CartridgeDownload cartDownload)
  {
    String validationServer = DownloadUrl.lookupValidationServer();
    return String.format("CCAP://%s:80/sid=%s", validationServer, cartDownload.getCartridgeSessionId());
  }

  /**
   * Get the location of the content-exchange script we will execute.
   *
   * @return A File referencing the content-exchange script.
   */
  private File getContentExchangeScript()
  {
    ConfigurationService cs = ConfigurationServiceFactory.getInstance();
    String basedir = cs.getBbProperty("bbconfig.basedir"); // blackboard/
    if (PlatformUtil.osIsWindows())
    {
      return new File(basedir, "apps/content-exchange/bin/content-exchange.bat");
    }
    return new File(basedir, "apps/content-exchange/bin/content-exchange.sh");
  }

  /**
   * Get the course instructor's email address for the passed in course.
   * @param course Course to send the email for
   * @param adminEmail Admin user address to use as a default value if there is no instructor set up
   *
   * @return The email address of the instructor
   */
  private String getCourseInstructorEmail(Course course, InternetAddress adminEmail)
  {
    List<UserEmailView> instructors = EmailUserLoaderUtil.loadInstructorsByCourseId(course.getId());
    String recipientEmail;
    if (null != instructors && instructors.size() > 0)
    {
      // Only the first instructor returned gets the email.
      recipientEmail = instructors.get(0).getEmailAddress();
    }
    else
    {
      // Without instructors the email goes to the admin designate address.
      recipientEmail = adminEmail.getAddress();
    }

    return recipientEmail;
  }

  /**
   * Construct the basic log filename. Content Exchange will append its own unique identifier
   * to this, so this base file won't be created.
   * The File will be somewhere in $BASEDIR/logs/content-exchange/. 
   *
   * @return A File instance that follows the <code>-l</code> pattern supported by content-exchange. 
   */
  private File getBasicCourseLog(Course course)
  {
    ConfigurationService cs = ConfigurationServiceFactory.getInstance();
    String basedir = cs.getBbProperty("bbconfig.basedir"); // blackboard/
    // The course id goes straight into the file name, e.g. logs/content-exchange/C101_cart.txt.
    return new File(basedir, "logs/content-exchange/" + course.getCourseId() + "_cart.txt");
  }
}
