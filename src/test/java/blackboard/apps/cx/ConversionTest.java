/*
 * Tests course conversion through CxConversionOperation and its preview form
 * CxPreviewConversionOperation, run in this JVM. The helpers seed a menu content area with one
 * item and list a course's content titles. They run an operation by calling init and then execute
 * on a queue task, which is either built by createTask for an integration id or given raw
 * arguments. The tests place an exported package under integration/<integration id>/<course id> in
 * the config directory. They then check the per-course report text and the task status, and for
 * previews the new shell course with its content, staff and grade columns.
 */
package blackboard.apps.cx;

import blackboard.base.FormattedText;
import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.navigation.CourseToc;
import blackboard.persist.Id;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.content.ContentDbPersister;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.impl.DbStore;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.navigation.CourseTocDbPersister;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.integration.CourseLmsIntegration;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradeDetail;
import blackboard.platform.gradebook2.impl.GradableItemDAO;
import blackboard.platform.gradebook2.impl.GradeDetailDAO;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.service.CourseIntegrationManagerExFactory;
import blackboard.platform.queue.data.QueueTask;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static blackboard.apps.cx.module.CourseSeed.member;
import static blackboard.apps.cx.module.CourseSeed.newCourse;
import static blackboard.apps.cx.module.CourseSeed.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ConversionTest
{
    /** A content area (a folder on the course menu) holding one item. */
    private static void content(Course course, String item) throws Exception
    {
        Content folder = new Content();
        folder.setCourseId(course.getId());
        folder.setTitle("Week 1");
        folder.setIsFolder(true);
        folder.setContentHandler("resource/x-bb-folder");
        ContentDbPersister.Default.getInstance().persist(folder);
        // A CourseToc entry of target CONTENT whose ContentId attribute holds the folder's id puts
        // the folder on the course menu.
        CourseToc toc = new CourseToc();
        toc.setCourseId(course.getId());
        toc.setLabel("Week 1");
        toc.setTargetType(CourseToc.Target.CONTENT);
        toc.getBbAttributes().setId("ContentId", folder.getId());
        new CourseTocDbPersister().persist(toc);
        // The item hangs under the folder by its parent id, so contentTitles returns both Week 1
        // and the item's title.
        Content doc = new Content();
        doc.setCourseId(course.getId());
        doc.setParentId(folder.getId());
        doc.setTitle(item);
        doc.setContentHandler("resource/x-bb-document");
        doc.setBody(new FormattedText("Read chapter 1", FormattedText.Type.HTML));
        ContentDbPersister.Default.getInstance().persist(doc);
    }

    private static List<String> contentTitles(Course course) throws Exception
    {
        List<String> titles = new ArrayList<>();
        // Every stored content item is loaded and filtered by course id here, so folder and item
        // titles come back in load order, not sorted.
        for (Content c : new ContentDbLoader().loadAll(null))
        {
            if (course.getId().equals(c.getCourseId()))
            {
                titles.add(c.getTitle());
            }
        }
        return titles;
    }

    private static String run(CxConversionOperation op, QueueTask task)
    {
        // init has to come before execute; execute's return value is the report text the tests
        // compare.
        op.init(task);
        return op.execute();
    }

    private static String convert(CxConversionOperation op, Course... courses) throws Exception
    {
        List<Id> ids = new ArrayList<>();
        for (Course course : courses)
        {
            ids.add(course.getId());
        }
        // The host's conversion page names the integration, as the launcher does.
        CourseIntegrationManagerExFactory.getInstance().setIntegrationId("cv-int");
        return run(op, op.createTask("cv-int", ids));
    }

    @Test
    public void convertsTheCourseWithAPackageAndListsTheOneWithoutAsFailed() throws Exception
    {
        Course source = newCourse("cv10-src", "Source");
        content(source, "Reading list");
        // The package path nests the integration id and then the target course id, cv-int/cv10-a,
        // so this package belongs to the course withPackage.
        File pkg = new File(ConfigurationServiceFactory.getInstance().getBlackboardDir(), "integration/cv-int/cv10-a/cv10.zip");
        pkg.getParentFile().mkdirs();
        CxConfig export = new CxConfig(CxConfig.Operation.EXPORT, "cv10-src", pkg.getPath());
        export.includeArea(CxConfig.Area.ALL);
        // Exports the whole of cv10-src into that path, giving cv10-a a real package that holds
        // the Reading list item.
        Cx.invoke(export);
        Course withPackage = newCourse("cv10-a", "History");
        Course without = newCourse("cv10-b", "Physics");
        // Three getParentFile calls climb from cv10-a up to the integration directory, so the copy
        // lands at integration/cv-other/cv10-b.
        File other = new File(pkg.getParentFile().getParentFile().getParentFile(), "cv-other/cv10-b/cv10.zip");
        other.getParentFile().mkdirs();
        Files.copy(pkg.toPath(), other.toPath()); // another integration's package is not read

        CxConversionOperation op = new CxConversionOperation();
        String result = convert(op, withPackage, without);

        // One course converted and one failed gives COMPLETE_ERRORS; each course's line ends in
        // two CRLF pairs, in the order the ids were passed.
        assertEquals(QueueTask.Status.COMPLETE_ERRORS, op.getStatus());
        assertEquals("Course History (cv10-a) was converted.\r\n\r\nCourse Physics (cv10-b) could not be converted.\r\n\r\n", result);
        assertTrue(contentTitles(withPackage).contains("Reading list"));
    }

    @Test
    public void readsTheOldSpaceSeparatedArgumentsAndFailsDisabledCourses() throws Exception
    {
        Course some = newCourse("cv10-old", "Old");
        Course disabled = newCourse("cv10-off", "Off");
        // The RowStatus attribute is set directly and the course persisted again, so the stored
        // course carries the changed status before the task runs.
        disabled.getBbAttributes().setInteger("RowStatus", 2);
        CourseDbPersister.Default.getInstance().persist(disabled);
        Course linked = newCourse("cv10-linked", "Linked");
        CourseLmsIntegration link = new CourseLmsIntegration();
        link.getBbAttributes().setId("CourseId", linked.getId());
        link.getBbAttributes().setId("LmsIntegrationId", Id.generateId(LmsIntegration.DATA_TYPE, "_77_1"));
        // The link row is written straight through DbStore with an object map for
        // CourseLmsIntegration, tying cv10-linked to integration _77_1.
        DbStore.persist(new DbObjectMap(CourseLmsIntegration.class), link, null);

        QueueTask task = new QueueTask();
        // Old argument form: a mode word and external course ids separated by spaces; neither
        // course has a package, so both are reported as not converted.
        task.setArguments("some_courses " + some.getId().toExternalString() + " " + disabled.getId().toExternalString());
        String result = run(new CxConversionOperation(), task);
        assertTrue(result, result.contains("Old (cv10-old) could not") && result.contains("Off (cv10-off) could not"));

        task.setArguments("ALL_COURSES _77_1");
        // ALL_COURSES followed by an integration id selects the courses linked to it, so only
        // cv10-linked is listed; this report starts with a bare CRLF.
        assertEquals("\r\nCourse Linked (cv10-linked) could not be converted.\r\n\r\n", run(new CxConversionOperation(), task));
    }

    @Test
    public void previewMakesAShellWithTheContentAndTheStaff() throws Exception
    {
        Course source = newCourse("cv11", "Algebra");
        content(source, "Syllabus");
        member(source, "cv11-teacher", CourseMembership.Role.INSTRUCTOR);
        CourseMembership student = member(source, "cv11-student", CourseMembership.Role.STUDENT);
        GradableItem column = new GradableItem();
        column.setCourseId(source.getId());
        GradableItemDAO.get().persist(column);
        GradeDetail grade = new GradeDetail();
        grade.setGradableItemId(column.getId());
        grade.setCourseUserId(student.getId());
        // The student's grade on the source column is what the last assertion expects the preview
        // to leave out.
        GradeDetailDAO.get().persist(grade);

        // With true, the shell gets the instructor but not the student; the next test, built
        // without the flag, gets no members at all.
        CxPreviewConversionOperation op = new CxPreviewConversionOperation(true);
        assertEquals("A preview of course Algebra (cv11) was created.\r\n\r\n", convert(op, source));

        // The shell's id is the source id plus -1, the first numbered suffix free here.
        Course shell = CourseDbLoader.Default.getInstance().loadByCourseId("cv11-1");
        assertEquals("Algebra (Preview)", shell.getTitle());
        // Sorted because contentTitles keeps load order; the shell holds the copied folder and
        // item.
        assertEquals(Arrays.asList("Syllabus", "Week 1"), sorted(contentTitles(shell)));
        List<CourseMembership> members = CourseMembershipDbLoader.Default.getInstance().loadByCourseId(shell.getId());
        assertEquals(1, members.size());
        assertEquals(CourseMembership.Role.INSTRUCTOR, members.get(0).getRole());
        // The grade column comes with the shell, the student's grade (user data) does not.
        GradableItem shellColumn = stored(GradableItem.class, "CourseId", shell.getId()).get(0);
        assertTrue(stored(GradeDetail.class, "GradableItemId", shellColumn.getId()).isEmpty());
    }

    @Test
    public void previewTakesTheNextUnusedIdAndLeavesMembersOutUnlessAsked() throws Exception
    {
        Course source = newCourse("cv11b", "Geometry");
        member(source, "cv11b-teacher", CourseMembership.Role.INSTRUCTOR);
        // Taking cv11b-1 first forces the preview onto the next suffix, cv11b-2.
        newCourse("cv11b-1", "Taken");

        convert(new CxPreviewConversionOperation(), source);

        Course shell = CourseDbLoader.Default.getInstance().loadByCourseId("cv11b-2");
        assertTrue(CourseMembershipDbLoader.Default.getInstance().loadByCourseId(shell.getId()).isEmpty());
    }

    private static List<String> sorted(List<String> list)
    {
        // A null comparator sorts in natural order, in place; the same list is returned.
        list.sort(null);
        return list;
    }
}
