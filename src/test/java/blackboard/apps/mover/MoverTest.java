/*
 * Runs MoveFileApplication and MoveFileQueuedOperation through launch, which takes the expected
 * exit code, and checks that each course's content-collection folder moves. A course counts as
 * moved when a.txt is present under the destination and /courses/<id> is gone. Courses are picked
 * with -c by id, -b by batch uid or -f from a feed file, and -p gives the destination. A
 * destination folder that already exists makes the move fail.
 */
package blackboard.apps.mover;

import blackboard.cms.xythos.XythosUtil;
import blackboard.platform.config.ConfigurationServiceFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

import static blackboard.apps.cx.module.CourseSeed.launch;
import static blackboard.apps.cx.module.CourseSeed.newCourse;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MoverTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A course whose content-collection folder holds one file; its batch uid is its id. */
    private static void courseWithAFile(String courseId) throws Exception
    {
        newCourse(courseId, null);
        // XythosUtil.toFile maps a content system path to a local file, whose parent folders must
        // be made before the write.
        File file = XythosUtil.toFile("/courses/" + courseId + "/a.txt");
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), courseId);
    }

    private static boolean moved(String dir, String courseId)
    {
        return XythosUtil.toFile(dir + "/" + courseId + "/a.txt").exists() && !XythosUtil.toFile("/courses/" + courseId).exists();
    }

    @Test
    public void movesTheFoldersOfACourseByIdAndByBatchUidAndWritesTheInvokeLog() throws Exception
    {
        courseWithAFile("j7-c1");
        courseWithAFile("j7-c2");

        launch(0, MoveFileApplication.class.getName(), "-c", "j7-c1", "-p", "/j7");
        launch(0, MoveFileApplication.class.getName(), "-b", "j7-c2", "-p", "/j7");

        assertTrue(moved("/j7", "j7-c1"));
        assertTrue(moved("/j7", "j7-c2"));
        // The invoke log records the ids given with -c.
        File log = new File(ConfigurationServiceFactory.getInstance().getBlackboardDir(), "logs/move-course-content/invoke.log");
        assertTrue(Files.readString(log.toPath()).contains("courseids=[j7-c1]"));
    }

    @Test
    public void feedFileSkipsBlankLinesAndUnknownCoursesAndStopsAtTheFooter() throws Exception
    {
        courseWithAFile("feed-1");
        courseWithAFile("feed-2");
        courseWithAFile("feed-3");
        File ids = tmp.newFile();
        // The header line and column line come first, and the blank line and the unknown id are
        // passed over; feed-3 follows the footer and must stay in place.
        Files.writeString(ids.toPath(), "***FileHeader\ncourse_id\nfeed-1\n\nfeed-none\n***FileFooter\nfeed-3\n");
        File uids = tmp.newFile();
        // A feed whose column header is batch_uid selects by batch uid instead.
        Files.writeString(uids.toPath(), "batch_uid\nfeed-2\n");

        String out = launch(0, MoveFileApplication.class.getName(), "-f", ids.getPath(), "-p", "/feed");
        launch(0, MoveFileApplication.class.getName(), "-f", uids.getPath(), "-p", "/feed");

        // The unknown id is reported in exactly this text.
        assertTrue(out.contains("feed-noneis not exist."));
        assertTrue(moved("/feed", "feed-1"));
        assertTrue(moved("/feed", "feed-2"));
        assertFalse(XythosUtil.toFile("/feed/feed-3").exists());
    }

    @Test
    public void noCourseOptionOrAMissingFeedFileFails() throws Exception
    {
        // With neither a course option nor a feed file the run exits with code 1 and prints the
        // usage; a feed file that does not exist also gives code 1.
        assertTrue(launch(1, MoveFileApplication.class.getName(), "-p", "/none").contains("Usage: -c <course id>"));
        launch(1, MoveFileApplication.class.getName(), "-f", new File(tmp.getRoot(), "no-such-file").getPath());
    }

    @Test
    public void queuedMoveOfTwoCoursesAndAFailedMoveQueuedAndNot() throws Exception
    {
        courseWithAFile("j9-c1");
        courseWithAFile("j9-c2");
        courseWithAFile("j9-c3");
        // Creating the destination for j9-c3 first makes its move fail.
        XythosUtil.toFile("/j9/j9-c3").mkdirs();

        // The queued operation takes the destination, then one or more course ids.
        launch(0, MoveFileQueuedOperation.class.getName(), "/j9", "j9-c1", "j9-c2");
        assertTrue(moved("/j9", "j9-c1"));
        assertTrue(moved("/j9", "j9-c2"));

        // A move onto a folder that exists already fails, with the messages as the task's result text.
        String out = launch(1, MoveFileQueuedOperation.class.getName(), "/j9", "j9-c3");
        assertTrue(out.contains("Task Move course files to /j9: j9-c3: COMPLETE_ERRORS\nFATAL: "));
        assertTrue(out.contains("Content system folder /j9/j9-c3 exists already"));
        // The same conflict through MoveFileApplication prints a last line ending in FAILURE.
        assertTrue(launch(1, MoveFileApplication.class.getName(), "-c", "j9-c3", "-p", "/j9").endsWith("FAILURE\n"));
    }
}
