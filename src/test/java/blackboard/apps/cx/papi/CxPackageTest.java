package blackboard.apps.cx.papi;

import blackboard.apps.cx.CxConfig;
import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.bb.Bb5PackageInfo;
import blackboard.apps.cx.bb.Bb6PackageInfo;
import blackboard.apps.cx.util.CxUtil;
import blackboard.data.announcement.Announcement;
import blackboard.data.content.Content;
import blackboard.data.content.ContentFile;
import blackboard.data.content.ContentFolder;
import blackboard.data.course.Course;
import blackboard.data.navigation.CourseToc;
import blackboard.persist.Id;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CxPackageTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static CxPackage open(CxConfig.Operation op, String course, File pkg) throws Exception
    {
        return new CxPackage(new CxControl(new CxConfig(op, course, pkg.getPath())));
    }

    @Test
    public void writesAPackageAndReadsTheSameObjectsBack() throws Exception
    {
        File zip = new File(tmp.getRoot(), "pkg.zip");
        CxPackage out = open(CxConfig.Operation.EXPORT, "pkg-rt", zip);

        CourseToc toc = new CourseToc();
        toc.setLabel("Course Documents");
        toc.setTargetType(CourseToc.Target.CONTENT);
        PackageEntry tocEntry = out.addCourseToc(toc);

        Content folder = new ContentFolder();
        folder.setTitle("Week 1");
        PackageEntry folderEntry = out.addContent(tocEntry, folder);

        ContentFile file = new ContentFile();
        file.setName("notes.txt");
        Content doc = new Content();
        doc.setTitle("Lecture notes");
        doc.setContentFiles(Collections.singletonList(file));
        File notes = tmp.newFile("notes.txt");
        Files.writeString(notes.toPath(), "read me");
        out.addContent(folderEntry, doc).addFile("notes.txt", notes);

        Announcement ann = new Announcement();
        ann.getBbAttributes().setString("Title", "Welcome");
        out.addAnnouncement(ann);
        out.cleanup();

        CxPackage in = open(CxConfig.Operation.IMPORT, "pkg-rt", zip);
        assertTrue(in.getPackageInfo() instanceof Bb6PackageInfo);
        PackageEntry readToc = in.getNextCourseToc();
        assertEquals("Course Documents", ((CourseToc) readToc.getObj()).getLabel());
        assertNull(in.getNextCourseToc());

        PackageEntry readFolder = in.getNextContent(readToc);
        assertEquals("Week 1", ((Content) readFolder.getObj()).getTitle());
        assertTrue(((Content) readFolder.getObj()).getIsFolder());
        assertFalse(((Content) readFolder.getObj()).getParentId().isSet());

        PackageEntry readDoc = in.getNextContent(readToc);
        Content readContent = (Content) readDoc.getObj();
        assertEquals("Lecture notes", readContent.getTitle());
        assertEquals(readFolder.getExternalIdentifier(), readContent.getParentId().toExternalString());
        assertEquals("notes.txt", readContent.getContentFiles().get(0).getName());
        assertEquals("read me", Files.readString(readDoc.getFile("notes.txt").toPath()));
        assertNull(in.getNextContent(readToc));

        assertEquals("Welcome", ((Announcement) in.getNextAnnouncement().getObj()).getTitle());
        assertNull(in.getNextAnnouncement());
        in.cleanup();
    }

    @Test
    public void aManifestWithRes00001AndNoPackageInfoIsTheOlderFormat() throws Exception
    {
        CxPackage in = open(CxConfig.Operation.IMPORT, "pkg-bb5", new File(getClass().getResource("/bb5").toURI()));
        assertTrue(in.getPackageInfo() instanceof Bb5PackageInfo);
        assertEquals("Old Course", ((Course) in.getCourse().getObj()).getTitle());
        assertEquals("Announcements", ((CourseToc) in.getNextCourseToc().getObj()).getLabel());
        in.cleanup();
    }

    @Test
    public void aFolderOfNeitherFormatIsRefusedAndTheOldestFormatToo() throws Exception
    {
        File ci4 = tmp.newFolder();
        new File(ci4, "META-INF").mkdir();
        new File(ci4, "META-INF/MANIFEST.IMS").createNewFile();
        new File(ci4, "Blackboard.md").createNewFile();
        assertTrue(refusal(ci4).endsWith(CxUtil.getBundle().getString("cxpackage.package.ci4.error")));
        assertEquals(CxUtil.getBundle().getString("cxpackage.invalid.package"), refusal(tmp.newFolder()));
    }

    private static String refusal(File dir) throws Exception
    {
        try
        {
            open(CxConfig.Operation.IMPORT, "pkg-none", dir);
        }
        catch (PackageException e)
        {
            return e.getMessage();
        }
        throw new AssertionError("the folder " + dir + " is refused");
    }
}
