package blackboard.apps.mover;

import blackboard.cms.xythos.XythosUtil;
import blackboard.data.course.Course;
import blackboard.persist.course.CourseDbPersister;
import blackboard.platform.Launcher;
import blackboard.platform.config.ConfigurationServiceFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MoverTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A course whose content-collection folder holds one file. */
    private static void course(String courseId, String batchUid) throws Exception
    {
        Course course = new Course();
        course.setCourseId(courseId);
        course.setBatchUid(batchUid);
        CourseDbPersister.Default.getInstance().persist(course);
        File file = XythosUtil.toFile("/courses/" + courseId + "/a.txt");
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), courseId);
    }

    private static boolean moved(String dir, String courseId)
    {
        return XythosUtil.toFile(dir + "/" + courseId + "/a.txt").exists() && !XythosUtil.toFile("/courses/" + courseId).exists();
    }

    private static int launch(String... args) throws Exception
    {
        return Launcher.run(args);
    }

    /** Runs the launcher and returns what it printed. */
    private static String launchOutput(String... args) throws Exception
    {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try
        {
            launch(args);
        }
        finally
        {
            System.setOut(out);
        }
        return buf.toString();
    }

    @Test
    public void movesTheFoldersOfACourseByIdAndByBatchUidAndWritesTheInvokeLog() throws Exception
    {
        course("j7-c1", null);
        course("j7-c2", "j7-batch");

        assertEquals(0, launch(MoveFileApplication.class.getName(), "-c", "j7-c1", "-p", "/j7"));
        assertEquals(0, launch(MoveFileApplication.class.getName(), "-b", "j7-batch", "-p", "/j7"));

        assertTrue(moved("/j7", "j7-c1"));
        assertTrue(moved("/j7", "j7-c2"));
        File log = new File(ConfigurationServiceFactory.getInstance().getBlackboardDir(), "logs/move-course-content/invoke.log");
        assertTrue(Files.readString(log.toPath()).contains("courseids=[j7-c1]"));
    }

    @Test
    public void feedFileSkipsBlankLinesAndUnknownCoursesAndStopsAtTheFooter() throws Exception
    {
        course("feed-1", "feed-b1");
        course("feed-2", "feed-b2");
        course("feed-3", null);
        File ids = tmp.newFile();
        Files.writeString(ids.toPath(), "***FileHeader\ncourse_id\nfeed-1\n\nfeed-none\n***FileFooter\nfeed-3\n");
        File uids = tmp.newFile();
        Files.writeString(uids.toPath(), "batch_uid\nfeed-b2\n");

        String out = launchOutput(MoveFileApplication.class.getName(), "-f", ids.getPath(), "-p", "/feed");
        launch(MoveFileApplication.class.getName(), "-f", uids.getPath(), "-p", "/feed");

        assertTrue(out.contains("feed-noneis not exist."));
        assertTrue(moved("/feed", "feed-1"));
        assertTrue(moved("/feed", "feed-2"));
        assertFalse(XythosUtil.toFile("/feed/feed-3").exists());
    }

    @Test
    public void noCourseOptionOrAMissingFeedFileFails() throws Exception
    {
        String out = launchOutput(MoveFileApplication.class.getName(), "-p", "/none");
        assertTrue(out.contains("Usage: -c <course id>"));
        assertEquals(1, launch(MoveFileApplication.class.getName(), "-p", "/none"));
        assertEquals(1, launch(MoveFileApplication.class.getName(), "-f", new File(tmp.getRoot(), "no-such-file").getPath()));
    }

    @Test
    public void queuedMoveOfTwoCoursesAndAFailedMoveInTheResultText() throws Exception
    {
        course("j9-c1", null);
        course("j9-c2", null);
        course("j9-c3", null);
        XythosUtil.toFile("/j9/j9-c3").mkdirs();

        assertEquals(0, launch(MoveFileQueuedOperation.class.getName(), "/j9", "j9-c1", "j9-c2"));
        assertTrue(moved("/j9", "j9-c1"));
        assertTrue(moved("/j9", "j9-c2"));

        // A failed move is told in the result text; the task still completes.
        String out = launchOutput(MoveFileQueuedOperation.class.getName(), "/j9", "j9-c3");
        assertTrue(out.contains("Task Move course files to /j9: j9-c3: COMPLETE\nFATAL: "));
        assertTrue(out.contains("Content system folder /j9/j9-c3 exists already"));
    }
}
