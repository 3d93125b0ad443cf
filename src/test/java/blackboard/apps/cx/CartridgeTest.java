package blackboard.apps.cx;

import blackboard.apps.cx.cartridge.CartridgePinValidationResult;
import blackboard.apps.cx.cartridge.CartridgeStudentValidation;
import blackboard.data.cartridge.CartridgeDownload;
import blackboard.data.course.Cartridge;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.persist.cartridge.CartridgeDownloadDAO;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.cartridge.ValidationServer;
import blackboard.platform.config.ConfigurationServiceFactory;
import com.sun.net.httpserver.HttpServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.net.BindException;
import java.nio.file.Files;

import static blackboard.apps.cx.ConversionTest.course;
import static blackboard.apps.cx.ConversionTest.member;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The cartridge jobs against the stand-in validation server, which refuses every request (a licence check). */
public class CartridgeTest
{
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
            server.stop(0);
        }
    }

    @Test
    public void importByDownloadKeyIsRefused() throws Exception
    {
        course("cv13", "Chemistry");
        File log = new File(ConfigurationServiceFactory.getInstance().getBlackboardDir(), "logs/cv13.txt");
        Cx cx = new Cx();
        cx.init(ConfigurationServiceFactory.getInstance(),
                new String[] {"-o", "import", "-c", "cv13", "-f", "CCAP://localhost/sid=CV13KEY", "-l", log.getPath()});
        cx.execute();

        String text = Files.readString(log.toPath());
        assertTrue(text, text.contains("Unable to download the cartridge."));
        assertEquals(CartridgeDownload.DownloadStatus.FailedDoNotRetry,
                CartridgeDownloadDAO.getInstance().loadByCartridgeSessionId("CV13KEY").getDownloadStatus());
    }

    @Test
    public void pinCheckIsRefusedAndTheStudentsAccessRevoked() throws Exception
    {
        Course course = course("cv13p", "Chemistry");
        Cartridge cartridge = new Cartridge();
        cartridge.setIdentifier("cv13-cart");
        course.setCartridge(cartridge);
        CourseMembership student = member(course, "cv13p-student", CourseMembership.Role.STUDENT);

        CartridgePinValidationResult result = (CartridgePinValidationResult) CartridgeStudentValidation.getInstance()
                .validateAndAuthorizeUser(course, UserDbLoader.Default.getInstance().loadById(student.getUserId()), "ABCD-EFGH");

        assertFalse(result.isValid());
        assertEquals(403, result.getHttpResponseCode());
        assertFalse(CourseMembershipDbLoader.Default.getInstance().loadByCourseAndUserId(course.getId(), student.getUserId())
                .getHasCartridgeAccess());
    }
}
