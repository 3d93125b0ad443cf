/*
 * Drives the cx program over the course menu, content items and their files, announcements and
 * calendar entries, checking what each path does with ids, files and creators. Export and import
 * are expected to remap the menu folder, copy the document's file into the content system and hand
 * creators to the administrator, since an export holds no users. Archive and restore keep the
 * original creators and give the menu entry a new folder, and they leave out review statuses and
 * availability rules. Other tests cover a very long file name, files missing on either side,
 * announcement order and a menu entry pointing at a single item.
 */
package blackboard.apps.cx.module;

import blackboard.base.FormattedText;
import blackboard.data.announcement.Announcement;
import blackboard.data.calendar.CalendarEntry;
import blackboard.data.content.Content;
import blackboard.data.content.ContentFile;
import blackboard.data.content.ContentStatus;
import blackboard.data.content.avlrule.AvailabilityRule;
import blackboard.data.navigation.CourseToc;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.content.ContentDbPersister;
import blackboard.platform.ResultCode;
import blackboard.platform.contentsystem.service.ContentSystemServiceFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import static blackboard.apps.cx.module.CourseSeed.course;
import static blackboard.apps.cx.module.CourseSeed.cx;
import static blackboard.apps.cx.module.CourseSeed.one;
import static blackboard.apps.cx.module.CourseSeed.store;
import static blackboard.apps.cx.module.CourseSeed.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The course menu, content and its files, announcement and calendar modules, driven through the program. */
public class CourseContentModulesTest
{
    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards; the zips and logs are
     * written there.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A course with a menu folder, a document with its file, an announcement and a calendar entry. */
    private CourseSeed seed(String courseId, String fileText) throws Exception
    {
        CourseSeed seed = new CourseSeed(courseId);
        seed.menuFolderAndDocument(fileText);
        // The position -1 is stored as given; no test here checks it.
        announcement(seed, "Welcome", -1);
        CalendarEntry entry = new CalendarEntry();
        entry.getBbAttributes().setString("Title", "First exam");
        entry.setCourseId(seed.course.getId());
        entry.setCreatorUserId(seed.instructor.getId());
        // Start and end are both set to the current time.
        entry.getBbAttributes().setCalendar("StartDate", Calendar.getInstance());
        entry.getBbAttributes().setCalendar("EndDate", Calendar.getInstance());
        store("CalendarEntryDbPersister", entry);
        return seed;
    }

    /**
     * Every announcement is a course announcement created by the seed's instructor, at the given
     * position.
     */
    private static void announcement(CourseSeed seed, String title, int position) throws Exception
    {
        Announcement ann = new Announcement();
        ann.getBbAttributes().setString("Title", title);
        ann.setCourseId(seed.course.getId());
        ann.setType(Announcement.Type.COURSE);
        ann.setCreatorUserId(seed.instructor.getId());
        ann.setPosition(position);
        store("AnnouncementDbPersister", ann);
    }

    private static User administrator() throws Exception
    {
        // Fails with an index error if no user named "administrator" is stored.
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
        // The source course has its own "Lecture notes", so the filter keeps the target's copy.
        Content doc = stored(Content.class, "Title", "Lecture notes").stream()
                .filter(c -> c.getCourseId().equals(target)).findFirst().get();
        // The document's parent is the folder that the target's menu entry points at, so folder
        // and menu entry were remapped together.
        assertEquals(toc.getContentId(), doc.getParentId());
        // The test expects that folder to carry the menu entry's label as its title, not the
        // source folder's "Week 1".
        assertEquals("Course Content", stored(Content.class, "Id", toc.getContentId()).get(0).getTitle());
        ContentFile file = stored(ContentFile.class, "ContentId", doc.getId()).get(0);
        // The imported file is stored in the content system, and reading it back by its name
        // returns the exact bytes written by the seed.
        assertEquals(ContentFile.StorageType.CS, file.getStorageType());
        assertEquals("hello notes\n", new String(ContentSystemServiceFactory.getInstance().getDocumentManager()
                .loadFile(file.getName()).getContents().readAllBytes()));
        // An export holds no users, so the creators fall back to the administrator.
        Id admin = administrator().getId();
        assertEquals(admin, one(Announcement.class, target).getCreatorUserId());
        assertEquals(admin, one(CalendarEntry.class, target).getCreatorUserId());
    }

    @Test
    public void aLongFileNameIsFoundInThePackageAndAMissingFileIsReportedOnBothSides() throws Exception
    {
        CourseSeed source = new CourseSeed("m4-files");
        // The name is 224 characters: 220 letters and ".txt".
        String longName = "n".repeat(220) + ".txt";
        source.menuFolderAndDocument(longName, "long named");
        // A second folder, document and entry are made, but with no text, so "gone.txt" never
        // exists on disk and the export has to log that.
        Content gone = source.menuFolderAndDocument("gone.txt", null);
        ContentFile link = new ContentFile(); // a link to a content-collection file that this home does not hold
        link.setName("/xid-987654_1");
        link.setLinkName("gone-cs.txt");
        link.setStorageType(ContentFile.StorageType.CS);
        link.setContentId(gone.getId());
        // The link names a content-collection file that is not present, so import can only log
        // FileNotFound for it.
        store("ContentFileDbPersister", link);
        File zip = new File(tmp.getRoot(), "m4-files.zip"), log = new File(tmp.getRoot(), "m4-files.log");
        // The export log is read at once, before the import reuses the same log path.
        cx("-o", "export", "-c", "m4-files", "-f", zip.getPath(), "-l", log.getPath());
        assertTrue(Files.readString(log.toPath()).contains("The file gone.txt of the content item Lecture notes was not found."));
        new CourseSeed("m4-files-imp");

        cx("-o", "import", "-c", "m4-files-imp", "-f", zip.getPath(), "-l", log.getPath());

        String imported = Files.readString(log.toPath());
        assertTrue(imported.contains("The file gone.txt of the content item Lecture notes was not found in the package."));
        assertTrue(imported.contains("content system file gone-cs.txt: FileNotFound"));
        // The check runs over every course; it holds only if import left the link's name as it
        // was.
        assertTrue(stored(ContentFile.class, "LinkName", "gone-cs.txt").stream().allMatch(f -> f.getName().equals("/xid-987654_1")));
        ContentFile file = stored(ContentFile.class, "LinkName", longName).stream()
                .filter(f -> f.getStorageType() == ContentFile.StorageType.CS).findFirst().get();
        assertEquals("long named", new String(ContentSystemServiceFactory.getInstance().getDocumentManager()
                .loadFile(file.getName()).getContents().readAllBytes()));
    }

    @Test
    public void importPutsAnnouncementsAfterTheTargetsOwnAndPointsASingleItemMenuEntryAtTheImportedItem() throws Exception
    {
        CourseSeed source = new CourseSeed("m4-item");
        Content syllabus = new Content();
        syllabus.setTitle("Syllabus");
        syllabus.setCourseId(source.course.getId());
        store("ContentDbPersister", syllabus);
        CourseToc toc = new CourseToc();
        toc.setCourseId(source.course.getId());
        toc.setLabel("Syllabus");
        // The menu entry targets a single content item that has no parent folder, rather than a
        // folder.
        toc.setTargetType(CourseToc.Target.CONTENT_ITEM);
        toc.setContentId(syllabus.getId());
        store("CourseTocDbPersister", toc);
        announcement(source, "News", 1);
        File zip = new File(tmp.getRoot(), "m4-item.zip");
        cx("-o", "export", "-c", "m4-item", "-f", zip.getPath());
        CourseSeed target = new CourseSeed("m4-item-imp");
        // The target already has an announcement at position 1 before the import.
        announcement(target, "Own news", 1);

        cx("-o", "import", "-c", "m4-item-imp", "-f", zip.getPath());

        Id targetId = target.course.getId();
        Announcement news = stored(Announcement.class, "Title", "News").stream()
                .filter(a -> a.getBbAttributes().getObject("CourseId").equals(targetId)).findFirst().get();
        // The imported announcement comes after the target's own, moving from position 1 to 2.
        assertEquals(2, news.getPosition());
        // The target's one menu entry must point at the imported Syllabus in the target course,
        // not at the source item.
        Content item = stored(Content.class, "Id", one(CourseToc.class, targetId).getContentId()).get(0);
        assertEquals("Syllabus", item.getTitle());
        assertEquals(targetId, item.getCourseId());
    }

    @Test
    public void archiveThenRestoreMapsCreatorsToTheRestoredUsersAndLeavesOutWhatTheLicenceGates() throws Exception
    {
        CourseSeed source = seed("m4-arc", "archived notes");
        Content doc = stored(Content.class, "Title", "Lecture notes").stream()
                .filter(c -> c.getCourseId().equals(source.course.getId())).findFirst().get();
        // The student is marked as having reviewed the document, which gives the archive a review
        // status to carry.
        new ContentDbPersister().markReviewed(doc.getId(), source.student.getId(), Calendar.getInstance(), null);
        AvailabilityRule rule = new AvailabilityRule();
        rule.setContentId(doc.getId());
        store("AvailabilityRuleDbPersister", rule);
        File zip = new File(tmp.getRoot(), "m4-arc.zip");
        assertEquals(ResultCode.SUCCESS, cx("-o", "archive", "-c", "m4-arc", "-f", zip.getPath()));
        String manifest = new String(new ZipFile(zip).getInputStream(new ZipEntry("imsmanifest.xml")).readAllBytes());
        // The archive does carry both resource types in its manifest, so their absence after
        // restore comes from the restore side.
        assertTrue(manifest.contains("course/x-bb-review-status") && manifest.contains("course/x-bb-availability-rule"));

        assertEquals(ResultCode.SUCCESS, cx("-o", "restore", "-c", "m4-res", "-f", zip.getPath()));

        Id target = course("m4-res").getId();
        // Restore keeps the source instructor as creator, where import would use the
        // administrator.
        assertEquals(source.instructor.getId(), one(Announcement.class, target).getCreatorUserId());
        assertEquals(source.instructor.getId(), one(CalendarEntry.class, target).getCreatorUserId());
        // The restored menu entry points at a new folder, not at the source's.
        assertFalse(one(CourseToc.class, target).getContentId().equals(one(CourseToc.class, source.course.getId()).getContentId()));
        // Review statuses and availability rules need the adaptive release licence, which the host never grants.
        Id restoredDoc = stored(Content.class, "Title", "Lecture notes").stream()
                .filter(c -> c.getCourseId().equals(target)).findFirst().get().getId();
        assertTrue(stored(ContentStatus.class, "ContentId", restoredDoc).isEmpty());
        assertTrue(stored(AvailabilityRule.class, "ContentId", restoredDoc).isEmpty());
    }
}
