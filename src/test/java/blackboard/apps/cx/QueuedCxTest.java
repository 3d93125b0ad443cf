/*
 * Tests the queued package operations and the post-import work that follows them. It covers
 * CxQueuedOperation launched for export, import and restore, MultiTenancyPostCxEventHandler
 * rewriting content player links, and a POST_CX_IMPORT_EVENT task run from the queue.
 * courseWithItems seeds a course whose menu entry leads to a folder of items of one handler, each
 * titled by its own body. bodies reads them back as a title-to-body map, so after a rewrite a test
 * finds each item's body by its original text. Package files go in a JUnit temporary folder that
 * is removed after each test.
 */
package blackboard.apps.cx;

import blackboard.base.FormattedText;
import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.navigation.CourseToc;
import blackboard.persist.Id;
import blackboard.persist.content.ContentDbPersister;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.navigation.CourseTocDbPersister;
import blackboard.platform.coursecontent.CourseContentManagerFactory;
import blackboard.platform.queue.QueuedTaskManagerFactory;
import blackboard.platform.queue.data.QueueTask;
import blackboard.util.ObjectSerializer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import static blackboard.apps.cx.module.CourseSeed.launch;
import static blackboard.apps.cx.module.CourseSeed.newCourse;
import static blackboard.apps.cx.module.CourseSeed.output;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class QueuedCxTest
{
    /**
     * Items of this handler are the ones whose content player links the round trip must rewrite.
     */
    private static final String SCORM = MultiTenancyPostCxEventHandler.RESOURCE_SCORM;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A course content area (menu entry and folder) holding one item of each handler with its body. */
    private static Course courseWithItems(String courseId, String handler, String... bodies) throws Exception
    {
        Course course = newCourse(courseId, null);
        Content top = new Content();
        top.setCourseId(course.getId());
        top.setIsFolder(true);
        // The folder is persisted before the items, because each item and the menu entry need its
        // id as parent or target.
        ContentDbPersister.Default.getInstance().persist(top);
        for (String body : bodies)
        {
            Content item = new Content();
            item.setCourseId(course.getId());
            item.setParentId(top.getId());
            // The body doubles as the title, which is the key that bodies maps by; two equal
            // bodies would collide there.
            item.setTitle(body);
            item.setContentHandler(handler);
            item.setBody(new FormattedText(body, FormattedText.Type.HTML));
            ContentDbPersister.Default.getInstance().persist(item);
        }
        CourseToc toc = new CourseToc();
        toc.setCourseId(course.getId());
        toc.setTargetType(CourseToc.Target.CONTENT);
        toc.setLabel(courseId);
        toc.setContentId(top.getId());
        new CourseTocDbPersister().persist(toc);
        return course;
    }

    /** The bodies of the course's items of the handler, by title. */
    private static Map<String, String> bodies(Id courseId, String handler) throws Exception
    {
        Map<String, String> result = new HashMap<>();
        // The returned map's values are read and keyed by title, so items sharing a title
        // overwrite one another.
        for (Content c : CourseContentManagerFactory.getInstance().getCourseContent(courseId, false, false, handler).values())
        {
            result.put(c.getTitle(), c.getBody().getText());
        }
        return result;
    }

    @Test
    public void queuedExportThenImportRunsThePostImportListeners() throws Exception
    {
        // The source link names another player instance, otherdb; after import it must name the
        // local one, bb.
        courseWithItems("j8-src", SCORM, "<a href=\"/webapps/bb-cntplayer-otherdb/launch\">x</a>");
        newCourse("j8-dst", null);
        File pkg = new File(tmp.getRoot(), "j8.zip");

        String export = launch(0, CxQueuedOperation.class.getName(), "export", "j8-src", pkg.getPath());
        String imported = launch(0, CxQueuedOperation.class.getName(), "import", "j8-dst", pkg.getPath());

        assertTrue(export.contains("Task Export: j8-src: COMPLETE\nSTATUS: The export operation has completed."));
        assertTrue(imported.contains("Task Import: j8-dst: COMPLETE"));
        assertTrue(imported.contains("Task Post-import notifications for course j8-dst: COMPLETE\n"
                + "Post-import processing completed successfully."));
        // A successful import removes its package, which is why a second export comes before the
        // restore.
        assertFalse("an imported package is removed", pkg.exists());
        Id dst = CourseDbLoader.Default.getInstance().loadByCourseId("j8-dst").getId();
        assertEquals("[<a href=\"/webapps/bb-cntplayer-bb/launch\">x</a>]", bodies(dst, SCORM).values().toString());

        // A refused restore (onto an existing course) keeps its package.
        launch(0, CxQueuedOperation.class.getName(), "export", "j8-src", pkg.getPath());
        // Restoring onto j8-dst, which already exists, must end COMPLETE_ERRORS with a FATAL line
        // and leave the package in place.
        String refused = launch(1, CxQueuedOperation.class.getName(), "restore", "j8-dst", pkg.getPath());
        assertTrue(refused.contains("Task Restore: j8-dst: COMPLETE_ERRORS\nFATAL: "));
        assertTrue(pkg.exists());
    }

    @Test
    public void linkRewriteNeedsAnotherInstanceNameEndedBySlash() throws Exception
    {
        String other = "<a href=\"/bb-cntplayer-old/p\">bold</a>";
        String local = "<a href=\"/bb-cntplayer-bb/p\">local</a>";
        // Three bodies: a link to another instance ended by a slash, a link to the local instance,
        // and the other instance's name as bare text.
        String open = "bb-cntplayer-old";
        Course course = courseWithItems("rewrite", MultiTenancyPostCxEventHandler.RESOURCE_NLN, other, local, open);
        CxConfig export = new CxConfig(CxConfig.Operation.EXPORT, "rewrite", "x.zip");

        // With an EXPORT config the handler must leave every body unchanged.
        new MultiTenancyPostCxEventHandler().importRestoreCompleted(course.getId(), export);
        assertEquals(other, bodies(course.getId(), MultiTenancyPostCxEventHandler.RESOURCE_NLN).get(other));

        // A RESTORE config does rewrite; the item is still found by its old body, since the title
        // key is not touched.
        new MultiTenancyPostCxEventHandler().importRestoreCompleted(course.getId(),
                new CxConfig(CxConfig.Operation.RESTORE, "rewrite", "x.zip"));
        Map<String, String> after = bodies(course.getId(), MultiTenancyPostCxEventHandler.RESOURCE_NLN);
        // Only the content player link is rewritten; a word holding the other instance's name stays.
        assertEquals("<a href=\"/bb-cntplayer-bb/p\">bold</a>", after.get(other));
        assertEquals(local, after.get(local));
        assertEquals(open, after.get(open));
    }

    @Test
    public void aFailingListenerMarksTheResultButTheTaskCompletes() throws Exception
    {
        // The discovery listener throws for an operation other than import or restore.
        Course course = newCourse("post-export", null);
        Map<String, Object> args = new HashMap<>();
        args.put(PostCxImportOperation.TARGET_ARG, course.getId().toExternalString());
        args.put(PostCxImportOperation.CONFIG_ARG, new CxConfig(CxConfig.Operation.EXPORT, "post-export", "x.zip"));
        QueueTask task = new QueueTask();
        task.setType(QueueTask.Type.POST_CX_IMPORT_EVENT);
        task.setTitle("copy|cx.msg.post.import.event|post-export");
        // A POST_CX_IMPORT_EVENT task built by hand: its arguments are a serialized map of the
        // target course's external id and an EXPORT config.
        task.setArguments(ObjectSerializer.serializeObject(args));
        QueuedTaskManagerFactory.getInstance().addTask(task);

        // output collects what runPendingTasks prints; the check requires COMPLETE together with
        // the errors message, so the listener's failure does not fail the task.
        String out = output(() -> QueuedTaskManagerFactory.getInstance().runPendingTasks());
        assertTrue(out.contains("Task Post-import notifications for course post-export: COMPLETE\n"
                + "Post-import processing completed with errors."));
    }
}
