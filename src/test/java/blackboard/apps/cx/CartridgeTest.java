/*
 * Runs three cartridge jobs against a local HTTP validation server that the class starts once
 * before all tests and stops after them. The jobs are a separate JVM running the launcher on
 * CxProcTask for a pending import, a direct Cx import by download key, and a student PIN check.
 * Each test seeds its own course with CourseSeed helpers and then checks what the job left behind:
 * the stored download status, a log or mail file, or printed output and the stored membership.
 */
package blackboard.apps.cx;

import blackboard.apps.cx.cartridge.CartridgeStudentValidation;
import blackboard.data.cartridge.CartridgeDownload;
import blackboard.data.course.Cartridge;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.persist.cartridge.CartridgeDownloadDAO;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.platform.cartridge.CartridgeDownloadManager;
import blackboard.platform.cartridge.ValidationServer;
import blackboard.platform.config.ConfigurationServiceFactory;
import com.sun.net.httpserver.HttpServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.net.BindException;
import java.nio.file.Files;
import java.util.Arrays;

import static blackboard.apps.cx.module.CourseSeed.launch;
import static blackboard.apps.cx.module.CourseSeed.member;
import static blackboard.apps.cx.module.CourseSeed.newCourse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The cartridge jobs against the stand-in validation server, which refuses every request (a licence check). */
public class CartridgeTest
{
    /**
     * Static so both class hooks can share it; it stays null when the bind fails, and
     * stopValidationServer checks for that so it never stops a server this class did not start.
     */
    private static HttpServer server;

    @BeforeClass
    public static void startValidationServer() throws Exception
    {
        try
        {
            server = ValidationServer.start(80);
        }
        catch (BindException e)
        {
            // one started by hand is listening already
        }
    }

    @AfterClass
    public static void stopValidationServer()
    {
        if (server != null)
        {
            // A delay of 0 closes the server at once instead of waiting for open exchanges to
            // finish.
            server.stop(0);
        }
    }

    @Test
    public void timerTaskRunsThePendingImportAsAChildAndMailsTheInstructor() throws Exception
    {
        Course course = newCourse("cv12", "Biology");
        member(course, "cv12-teacher", CourseMembership.Role.INSTRUCTOR);
        // The session key CV12KEY given here is the one the download row is loaded by after the
        // child run.
        launch(0, CartridgeDownloadManager.class.getName(), "cv12", "CV12KEY"); // the instructor's cartridge page
        File home = ConfigurationServiceFactory.getInstance().getBlackboardDir();
        // the launcher writes the tool script afresh, with this run's class path
        new File(home, "apps/content-exchange/bin/content-exchange.sh").delete();
        File mail = new File(home, "mail");
        // Counting the mail files first lets the check below demand exactly one new mail; a
        // missing directory counts as zero.
        int mailsBefore = mail.exists() ? mail.list().length : 0;

        // Starts the launcher in a new JVM with this run's class path and the config directory as
        // bbconfig.basedir; inheritIO sends its output to the test console, and the exit status
        // must be 0 even though the import is refused.
        Process launcher = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Dbbconfig.basedir=" + home, "-cp", System.getProperty("java.class.path"),
                "blackboard.platform.Launcher", "blackboard.apps.cx.CxProcTask").inheritIO().start();
        assertEquals(0, launcher.waitFor());

        assertEquals(CartridgeDownload.DownloadStatus.FailedDoNotRetry,
                CartridgeDownloadDAO.getInstance().loadByCartridgeSessionId("CV12KEY").getDownloadStatus());
        File[] mails = mail.listFiles();
        assertEquals(mailsBefore + 1, mails.length);
        // The new mail is taken as the last file after sorting by path, so the check relies on new
        // mail names sorting after older ones.
        Arrays.sort(mails);
        String text = Files.readString(mails[mails.length - 1].toPath());
        assertTrue(text, text.contains("To: cv12-teacher@example.edu") && text.contains("Subject: Cartridge import results for course cv12")
                && text.contains("The import reported warnings or errors."));
    }

    @Test
    public void importByDownloadKeyIsRefused() throws Exception
    {
        newCourse("cv13", "Chemistry");
        File log = new File(ConfigurationServiceFactory.getInstance().getBlackboardDir(), "logs/cv13.txt");
        Cx cx = new Cx();
        cx.init(ConfigurationServiceFactory.getInstance(),
                new String[] {"-o", "import", "-c", "cv13", "-f", "CCAP://localhost/sid=CV13KEY", "-l", log.getPath()});
        // Runs in this JVM: init takes the options as on the command line, here -o import with a
        // CCAP download key as the file and -l for the log, then execute does the import.
        cx.execute();

        String text = Files.readString(log.toPath());
        assertTrue(text, text.contains("Unable to download the cartridge."));
        // The refusal is recorded on the download row keyed by the sid in the URL, CV13KEY.
        assertEquals(CartridgeDownload.DownloadStatus.FailedDoNotRetry,
                CartridgeDownloadDAO.getInstance().loadByCartridgeSessionId("CV13KEY").getDownloadStatus());
    }

    @Test
    public void pinCheckIsRefusedAndTheStudentsAccessRevoked() throws Exception
    {
        Course course = newCourse("cv13p", "Chemistry");
        Cartridge cartridge = new Cartridge();
        cartridge.setIdentifier("cv13-cart");
        course.setCartridge(cartridge);
        // The course is persisted again after the cartridge is attached, so the PIN check finds it
        // in storage.
        CourseDbPersister.Default.getInstance().persist(course);
        CourseMembership student = member(course, "cv13p-student", CourseMembership.Role.STUDENT);

        // The student's enrolment page.
        String out = launch(1, CartridgeStudentValidation.class.getName(), "cv13p", "cv13p-student", "ABCD-EFGH");

        // The printed text must show the PIN rejected with a 403 status and access false; passing
        // it as the message shows it when the check fails.
        assertTrue(out, out.contains("PIN valid: false (403 ") && out.contains("Cartridge access: false"));
        // The membership is reloaded from storage, so the revoked access must have been persisted,
        // not only printed.
        assertFalse(CourseMembershipDbLoader.Default.getInstance().loadByCourseAndUserId(course.getId(), student.getUserId())
                .getHasCartridgeAccess());
    }
}
