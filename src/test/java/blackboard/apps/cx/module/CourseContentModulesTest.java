package blackboard.apps.cx.module;

import blackboard.base.FormattedText;
import blackboard.data.announcement.Announcement;
import blackboard.data.calendar.CalendarEntry;
import blackboard.data.content.Content;
import blackboard.data.content.ContentFile;
import blackboard.data.navigation.CourseToc;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.platform.ResultCode;
import blackboard.platform.contentsystem.service.ContentSystemServiceFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Calendar;

import static blackboard.apps.cx.module.CourseSeed.course;
import static blackboard.apps.cx.module.CourseSeed.cx;
import static blackboard.apps.cx.module.CourseSeed.one;
import static blackboard.apps.cx.module.CourseSeed.store;
import static blackboard.apps.cx.module.CourseSeed.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The course menu, content and its files, announcement and calendar modules, driven through the program. */
public class CourseContentModulesTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A course with a menu folder, a document with its file, an announcement and a calendar entry. */
    private CourseSeed seed(String courseId, String fileText) throws Exception
    {
        CourseSeed seed = new CourseSeed(courseId);
        seed.menuFolderAndDocument(fileText);
        Announcement ann = new Announcement();
        ann.getBbAttributes().setString("Title", "Welcome");
        ann.setCourseId(seed.course.getId());
        ann.setBody(new FormattedText("Welcome to the course", FormattedText.Type.HTML));
        ann.setType(Announcement.Type.COURSE);
        ann.setCreatorUserId(seed.instructor.getId());
        store("AnnouncementDbPersister", ann);
        CalendarEntry entry = new CalendarEntry();
        entry.getBbAttributes().setString("Title", "First exam");
        entry.setCourseId(seed.course.getId());
        entry.setCreatorUserId(seed.instructor.getId());
        entry.getBbAttributes().setCalendar("StartDate", Calendar.getInstance());
        entry.getBbAttributes().setCalendar("EndDate", Calendar.getInstance());
        store("CalendarEntryDbPersister", entry);
        return seed;
    }

    private static User administrator() throws Exception
    {
        return stored(User.class, "UserName", "administrator").get(0);
    }

    @Test
    public void exportThenImportRemapsFolderAndMenuEntryCopiesTheFileAndGivesCreatorsToTheAdministrator() throws Exception
    {
        seed("m4-exp", "hello notes\n");
        File zip = new File(tmp.getRoot(), "m4-exp.zip");
        assertEquals(ResultCode.SUCCESS, cx("-o", "export", "-c", "m4-exp", "-f", zip.getPath()));
        Id target = new CourseSeed("m4-imp").course.getId();

        assertEquals(ResultCode.SUCCESS, cx("-o", "import", "-c", "m4-imp", "-f", zip.getPath()));

        CourseToc toc = one(CourseToc.class, target);
        Content doc = stored(Content.class, "Title", "Lecture notes").stream()
                .filter(c -> c.getCourseId().equals(target)).findFirst().get();
        assertEquals(toc.getContentId(), doc.getParentId());
        assertEquals("Course Content", stored(Content.class, "Id", toc.getContentId()).get(0).getTitle());
        ContentFile file = stored(ContentFile.class, "ContentId", doc.getId()).get(0);
        assertEquals(ContentFile.StorageType.CS, file.getStorageType());
        assertEquals("hello notes\n", new String(ContentSystemServiceFactory.getInstance().getDocumentManager()
                .loadFile(file.getName()).getContents().readAllBytes()));
        // An export holds no users, so the creators fall back to the administrator.
        Id admin = administrator().getId();
        assertEquals(admin, one(Announcement.class, target).getCreatorUserId());
        assertEquals(admin, one(CalendarEntry.class, target).getCreatorUserId());
    }

    @Test
    public void archiveThenRestoreMapsCreatorsToTheRestoredUsers() throws Exception
    {
        CourseSeed source = seed("m4-arc", "archived notes");
        File zip = new File(tmp.getRoot(), "m4-arc.zip");
        assertEquals(ResultCode.SUCCESS, cx("-o", "archive", "-c", "m4-arc", "-f", zip.getPath()));

        assertEquals(ResultCode.SUCCESS, cx("-o", "restore", "-c", "m4-res", "-f", zip.getPath()));

        Id target = course("m4-res").getId();
        assertEquals(source.instructor.getId(), one(Announcement.class, target).getCreatorUserId());
        assertEquals(source.instructor.getId(), one(CalendarEntry.class, target).getCreatorUserId());
        assertFalse(one(CourseToc.class, target).getContentId().equals(one(CourseToc.class, source.course.getId()).getContentId()));
    }
}
