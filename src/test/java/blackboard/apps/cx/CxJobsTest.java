/*
 * Runs the course jobs (restore, export, archive, import and the batch restore) through their
 * command-line entry points against a hand-made archive directory, then checks the stored records,
 * the log text and the zip packages they produce. One restore into course JOBS-C1 happens before
 * any test, and its course and log are kept in static fields for the tests to share. Several tests
 * export that course, one adds staff info to it, and the refusal and batch tests rely on it
 * already existing. Tests that need an odd archive copy the directory and edit its manifest or
 * user file first.
 */
package blackboard.apps.cx;

import blackboard.base.InitializationException;
import blackboard.data.announcement.Announcement;
import blackboard.data.calendar.CalendarEntry;
import blackboard.data.content.Content;
import blackboard.data.content.StaffInfo;
import blackboard.data.content.StaffInfoFolder;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.data.discussionboard.Conference;
import blackboard.data.navigation.CourseToc;
import blackboard.data.role.PortalRole;
import blackboard.data.user.User;
import blackboard.persist.impl.DbStore;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.Launcher;
import blackboard.platform.ResultCode;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.util.FileUtil;
import blackboard.util.ZipUtil;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import static blackboard.apps.cx.module.CourseSeed.course;
import static blackboard.apps.cx.module.CourseSeed.cx;
import static blackboard.apps.cx.module.CourseSeed.one;
import static blackboard.apps.cx.module.CourseSeed.store;
import static blackboard.apps.cx.module.CourseSeed.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The command-line jobs of Cx and CxBatch, run as the launcher runs them, on the hand-made archive. */
public class CxJobsTest
{
    /**
     * The folder lives for the whole class, so every test's logs and zips share its root, and the
     * fixed file names given below must differ between tests.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A relative path to an unpacked archive directory, so the tests must run from the project
     * root. The batch test zips it when it needs a file.
     */
    private static final File ARCHIVE = new File("src/test/resources/course-archive");
    /**
     * Set once in the class setup and only read afterwards.
     */
    private static Course restored;
    private static String restoreLog;

    @BeforeClass
    public static void restoreTheHandMadeArchive() throws Exception
    {
        // A home with no institution role yet: the built-in one is made on first use.
        for (PortalRole role : DbStore.<PortalRole>loadAll(new DbObjectMap(PortalRole.class), null))
        {
            // Removing every institution role forces the restore to create the built-in one. The
            // last check of the first test confirms the log holds no missing-role message.
            DbStore.delete(new DbObjectMap(PortalRole.class), role.getId(), null);
        }
        File log = new File(tmp.getRoot(), "restore.log");
        cx("-o", "restore", "-c", "JOBS-C1", "-f", ARCHIVE.getPath(), "-l", log.getPath());
        restored = course("JOBS-C1");
        restoreLog = Files.readString(log.toPath());
    }

    /**
     * Appends a log option to the given arguments and returns what the job wrote there. For
     * example, two arguments become four, with "-l" at index 2 and the new file's path at index 3.
     * The job's result code is dropped, so a failure shows only in the log or in later assertions.
     */
    private static String run(String... args) throws Exception
    {
        File log = tmp.newFile();
        String[] all = java.util.Arrays.copyOf(args, args.length + 2);
        all[args.length] = "-l";
        all[args.length + 1] = log.getPath();
        cx(all);
        return Files.readString(log.toPath());
    }

    /** The resource types in the package's manifest, and its file names. */
    private static String manifestTypes(File zip) throws Exception
    {
        try (ZipFile z = new ZipFile(zip))
        {
            // The manifest bytes are decoded with the platform's default charset.
            String manifest = new String(z.getInputStream(z.getEntry("imsmanifest.xml")).readAllBytes());
            // Appending the entry names lets one contains check match either a resource type in
            // the manifest or a file in the zip, such as the package signature.
            return manifest + z.stream().map(e -> e.getName()).collect(Collectors.joining(" "));
        }
    }

    @Test
    public void restoreMakesTheArchivedCourse() throws Exception
    {
        assertEquals("Hand-made course", restored.getTitle());
        assertEquals("Course Content", one(CourseToc.class, restored.getId()).getLabel());
        assertTrue(stored(Content.class, "Title", "Lecture notes").stream().anyMatch(c -> c.getCourseId().equals(restored.getId())));
        assertEquals("Welcome", one(Announcement.class, restored.getId()).getTitle());
        assertEquals("First exam", one(CalendarEntry.class, restored.getId()).getTitle());
        // The archive holds two members, so exactly two memberships must point at the restored
        // course.
        assertEquals(2, stored(CourseMembership.class, "CourseId", restored.getId()).size());
        // The result is unused here; making the call is the whole check.
        one(Group.class, restored.getId());
        one(GradableItem.class, restored.getId());
        one(Conference.class, restored.getId());
        assertFalse(restoreLog.contains("does not exist; the role"));
    }

    @Test
    public void aMenuStandingOutsideTheOrganizationsWrapperIsRestored() throws Exception
    {
        File bare = tmp.newFolder();
        FileUtil.copyDirectory(ARCHIVE, bare);
        File manifest = new File(bare, "imsmanifest.xml");
        // Deleting the opening and closing wrapper tags leaves the menu organization directly
        // inside the manifest. The opening tag must match exactly, attribute included, or nothing
        // is removed.
        Files.writeString(manifest.toPath(), Files.readString(manifest.toPath())
                .replace("<organizations default=\"toc00001\">", "").replace("</organizations>", ""));

        run("-o", "restore", "-c", "JOBS-BARE", "-f", bare.getPath());

        assertEquals("Course Content", one(CourseToc.class, course("JOBS-BARE").getId()).getLabel());
    }

    @Test
    public void anObserverInTheArchiveIsNotRestored() throws Exception
    {
        File copy = tmp.newFolder();
        FileUtil.copyDirectory(ARCHIVE, copy);
        File users = new File(copy, "res00003.dat");
        // Renames the student so the edit below can find that user's record by name.
        String text = Files.readString(users.toPath()).replace("HAND-stud", "HAND-obs");
        // Finds the first role value after the renamed user. The 6 skipped below is the length of
        // ">NONE<".
        int role = text.indexOf(">NONE<", text.indexOf("HAND-obs"));
        Files.writeString(users.toPath(), text.substring(0, role) + ">OBSERVER<" + text.substring(role + 6));

        String log = run("-o", "restore", "-c", "JOBS-OBS", "-f", copy.getPath());

        assertTrue(log.contains("The user HAND-obs is an observer and was not imported."));
        assertTrue(stored(User.class, "UserName", "HAND-obs").isEmpty());
    }

    @Test
    public void restoreOntoAnExistingCourseIsRefused() throws Exception
    {
        File log = tmp.newFile();
        // JOBS-C1 already exists from the class setup. This test calls the job directly rather
        // than through run, so it can check the result code.
        assertEquals(ResultCode.FAILURE, cx("-o", "restore", "-c", "JOBS-C1", "-f", ARCHIVE.getPath(), "-l", log.getPath()));
        assertTrue(Files.readString(log.toPath()).contains("The course already exists"));
    }

    @Test
    public void exportHoldsTheChosenAreasOnly() throws Exception
    {
        File all = new File(tmp.getRoot(), "all.zip"), noContent = new File(tmp.getRoot(), "nocontent.zip");
        File announcements = new File(tmp.getRoot(), "ann.zip"), menu = new File(tmp.getRoot(), "menu.zip");
        // The folder is stored first so that it has an id for the item to use as its parent. Both
        // records stay on the shared course, so later exports of JOBS-C1 include them too.
        StaffInfoFolder staffRoot = new StaffInfoFolder();
        staffRoot.setCourseId(restored.getId());
        store("StaffInfoDbPersister", staffRoot);
        StaffInfo staff = new StaffInfo();
        staff.setCourseId(restored.getId());
        staff.setParentId(staffRoot.getId());
        staff.setTitle("Instructor");
        store("StaffInfoDbPersister", staff);
        run("-o", "export", "-c", "JOBS-C1", "-f", all.getPath());
        // The -x option leaves out one area, while -i below keeps only the named area.
        run("-o", "export", "-c", "JOBS-C1", "-f", noContent.getPath(), "-x", "CONTENT");
        run("-o", "export", "-c", "JOBS-C1", "-f", announcements.getPath(), "-i", "ANNOUNCEMENT");
        run("-o", "export", "-c", "JOBS-C1", "-f", menu.getPath(), "-i", "COURSETOC");

        String full = manifestTypes(all);
        assertTrue(full.contains("Lecture notes") && full.contains("resource/x-bb-announcement") && full.contains("resource/x-bb-staffinfo")
                && full.contains(".bb-package-info") && full.contains(".bb-package-sig"));
        // A plain export carries no users; the archive job in the next test adds them.
        assertFalse(full.contains("course/x-bb-user"));
        // The manifest's attributes are plain, as in the hand-made archive.
        assertTrue(full.contains("<item identifier=\"itm00001\" identifierref=\"res") && !full.contains("ns0:"));
        String withoutContent = manifestTypes(noContent);
        assertFalse(withoutContent.contains("resource/x-bb-document"));
        assertTrue(withoutContent.contains("resource/x-bb-calendar"));
        String onlyAnnouncements = manifestTypes(announcements);
        assertTrue(onlyAnnouncements.contains("resource/x-bb-announcement"));
        assertFalse(onlyAnnouncements.contains("resource/x-bb-calendar") || onlyAnnouncements.contains("course/x-bb-coursetoc")
                || onlyAnnouncements.contains("resource/x-bb-staffinfo"));
        String menuOnly = manifestTypes(menu);
        assertTrue(menuOnly.contains("course/x-bb-coursetoc") && menuOnly.contains("Lecture notes"));
        assertFalse(menuOnly.contains("resource/x-bb-announcement"));
    }

    @Test
    public void archiveAddsTheUserData() throws Exception
    {
        File zip = new File(tmp.getRoot(), "archive.zip");
        run("-o", "archive", "-c", "JOBS-C1", "-f", zip.getPath());
        String types = manifestTypes(zip);
        assertTrue(types.contains("course/x-bb-user") && types.contains("membership/x-bb-coursemembership")
                && types.contains("course/x-bb-gradebook") && types.contains("question.txt"));
    }

    @Test
    public void importAddsThePackageToAnExistingCourseUnderTheFolderGiven() throws Exception
    {
        File zip = new File(tmp.getRoot(), "forimport.zip");
        // An export with no area options serves as the package to import.
        run("-o", "export", "-c", "JOBS-C1", "-f", zip.getPath());
        Course target = new Course();
        target.setCourseId("JOBS-C2");
        target.setTitle("Target");
        store("CourseDbPersister", target);

        // The -p value is a content-collection path. The files land under that path below the
        // Blackboard home directory, as the last check shows.
        run("-o", "import", "-c", "JOBS-C2", "-f", zip.getPath(), "-p", "/courses/JOBS-C2/imported");

        // Importing leaves the target course's own title in place.
        assertEquals("Target", course("JOBS-C2").getTitle());
        assertEquals("Welcome", one(Announcement.class, target.getId()).getTitle());
        assertEquals("Course Content", one(CourseToc.class, target.getId()).getLabel());
        File home = ConfigurationServiceFactory.getInstance().getBlackboardDir();
        File imported = new File(home, "content-collection/courses/JOBS-C2/imported");
        assertTrue(Files.walk(imported.toPath()).anyMatch(p -> p.endsWith("notes.txt")));
    }

    @Test
    public void batchRestoresEachZipAndReportsAnExistingCourse() throws Exception
    {
        File dir = tmp.newFolder();
        // The batch job reads zips from this layout, taking each zip's file name as the course id.
        File data = new File(dir, "BBML_EXPORT/course_data");
        data.mkdirs();
        ZipUtil.zip(new File(data, "JOBS-B1.zip"), ARCHIVE, true, false);
        ZipUtil.zip(new File(data, "JOBS-C1.zip"), ARCHIVE, true, false);
        // A single resource folder zipped on its own has no manifest, so the package type is not
        // recognized.
        ZipUtil.zip(new File(data, "JOBS-BAD.zip"), new File(ARCHIVE, "res00015"), true, false); // no package
        // The job class name goes first, as the launcher expects.
        Launcher.run(new String[] {CxBatch.class.getName(), "-f", dir.getPath()});

        assertEquals("Hand-made course", course("JOBS-B1").getTitle());
        // The restored zip is found under the archive folder, while the two failed zips stay in
        // course_data.
        assertTrue(new File(dir, "BBML_EXPORT/archive/course_data/JOBS-B1.zip").exists());
        assertTrue(new File(data, "JOBS-C1.zip").exists() && new File(data, "JOBS-BAD.zip").exists());
        File logs = new File(ConfigurationServiceFactory.getInstance().getBlackboardDir(), "logs/content-exchange");
        String log = Files.readString(new File(logs, "ML-Import.log").toPath());
        // JOBS-C1 fails because the course already exists; JOBS-BAD fails because its package is
        // not recognized.
        assertTrue(log.contains("Failed to import JOBS-C1") && log.contains("Failed to import JOBS-BAD"));
        assertTrue(Files.readString(new File(logs, "content-exchange-log.txt").toPath()).contains("The package type was not recognized."));
    }

    @Test
    public void aPackageOfTheOlderFormatImports() throws Exception
    {
        Course target = new Course();
        target.setCourseId("JOBS-OLD");
        store("CourseDbPersister", target);

        // The older-format package is an unpacked directory, imported into an empty course.
        run("-o", "import", "-c", "JOBS-OLD", "-f", "src/test/resources/bb5");

        // The older package's menu must produce an entry labelled Announcements among the course's
        // menu entries.
        assertTrue(stored(CourseToc.class, "CourseId", target.getId()).stream().anyMatch(t -> "Announcements".equals(t.getLabel())));
    }

    @Test
    public void badArgumentsStopBeforeAnyWork() throws Exception
    {
        // The three cases are a missing file option, an unknown area name and an unknown
        // operation.
        String[][] bad = {{"-o", "import", "-c", "JOBS-C1"}, {"-o", "export", "-c", "JOBS-C1", "-f", "x.zip", "-i", "NOSUCHAREA"},
            {"-o", "frobnicate", "-c", "JOBS-C1", "-f", "x.zip"}};
        for (String[] args : bad)
        {
            try
            {
                // Only init is called, so no job runs. Each case must throw
                // InitializationException, or fail names the arguments that were accepted.
                new Cx().init(ConfigurationServiceFactory.getInstance(), args);
                fail("accepted " + String.join(" ", args));
            }
            catch (InitializationException expected)
            {
            }
        }
    }
}
