package blackboard.apps.cx.module;

import blackboard.apps.cx.Cx;
import blackboard.apps.cx.util.CxUtil;
import blackboard.base.FormattedText;
import blackboard.data.BbObject;
import blackboard.data.content.Content;
import blackboard.data.content.ContentFile;
import blackboard.data.content.ContentFolder;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.navigation.CourseToc;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceServiceFactory;
import blackboard.persist.impl.DbStore;
import blackboard.persist.impl.GenericDbPersister;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.Launcher;
import blackboard.platform.ResultCode;
import blackboard.platform.config.ConfigurationServiceFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** A course made by hand in the stand-in store, the program run on it, and a course's stored objects read back. */
public final class CourseSeed
{
    /**
     * Set once in the constructor and never changed.
     */
    final Course course;
    final User instructor, student;
    final CourseMembership studentMembership;

    /** A course with an instructor and a student (user names and course id from the given id). */
    CourseSeed(String courseId) throws Exception
    {
        course = newCourse(courseId, "Course " + courseId);
        // The instructor's membership is not kept, only the user it points to.
        instructor = user(member(course, courseId + "-inst", CourseMembership.Role.INSTRUCTOR));
        studentMembership = member(course, courseId + "-stud", CourseMembership.Role.STUDENT);
        student = user(studentMembership);
    }

    /**
     * The member's user, read back from the store by id; throws IndexOutOfBoundsException if no
     * stored user has that id.
     */
    private static User user(CourseMembership membership) throws Exception
    {
        return stored(User.class, "Id", membership.getUserId()).get(0);
    }

    /** A new course stored with that id and title. */
    public static Course newCourse(String courseId, String title) throws Exception
    {
        Course course = new Course();
        course.setCourseId(courseId);
        course.setTitle(title);
        return store("CourseDbPersister", course);
    }

    /** A new user of that name, a member of the course in that role. */
    public static CourseMembership member(Course course, String userName, CourseMembership.Role role) throws Exception
    {
        User user = new User();
        user.setUserName(userName);
        user.setGivenName(userName);
        user.setFamilyName("Seed");
        user.setEmailAddress(userName + "@example.edu");
        user.setSystemRole(User.SystemRole.NONE);
        // The user is stored before the membership is built so that getId gives the id the
        // membership points to.
        store("UserDbPersister", user);
        CourseMembership cm = new CourseMembership();
        cm.setCourseId(course.getId());
        cm.setUserId(user.getId());
        // The role goes in through the attribute named "Role", not a setter.
        cm.getBbAttributes().setBbEnum("Role", role);
        return store("CourseMembershipDbPersister", cm);
    }

    /** A course menu entry with its content folder, and in it a document with an attached file (on disk if asked). */
    Content menuFolderAndDocument(String fileText) throws Exception
    {
        return menuFolderAndDocument("notes.txt", fileText);
    }

    /**
     * Each object is stored before the next one takes its id: folder before menu entry and
     * document, document before file.
     */
    Content menuFolderAndDocument(String fileName, String fileText) throws Exception
    {
        ContentFolder folder = new ContentFolder();
        folder.setTitle("Week 1");
        folder.setCourseId(course.getId());
        folder.setIsFolder(true);
        store("ContentDbPersister", folder);
        CourseToc toc = new CourseToc();
        toc.setCourseId(course.getId());
        toc.setLabel("Course Content");
        toc.setTargetType(CourseToc.Target.CONTENT);
        toc.setContentId(folder.getId());
        store("CourseTocDbPersister", toc);
        Content doc = new Content();
        doc.setTitle("Lecture notes");
        doc.setCourseId(course.getId());
        doc.setParentId(folder.getId());
        doc.setBody(new FormattedText("See the notes.", FormattedText.Type.HTML));
        ContentFile file = new ContentFile();
        file.setName(fileName);
        file.setLinkName(fileName);
        // The file is built before the document is stored but can only be linked once the document
        // has its id.
        store("ContentDbPersister", doc);
        file.setContentId(doc.getId());
        store("ContentFileDbPersister", file);
        // With null text only the file record exists and nothing is written on disk.
        if (fileText != null)
        {
            // The directory is keyed by the course id string and the document id, so it exists
            // only after the document is stored; an existing directory is fine.
            File dir = CxUtil.getBaseContentDir(course.getCourseId(), doc.getId());
            dir.mkdirs();
            Files.writeString(new File(dir, fileName).toPath(), fileText);
        }
        return doc;
    }

    /** Stores the object through the named persister of the stand-in store. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T extends BbObject> T store(String persister, T obj) throws Exception
    {
        ((GenericDbPersister) PersistenceServiceFactory.getInstance().getDbPersistenceManager().getPersister(persister)).persist(obj);
        // The same object comes back, so callers can chain, as in store(...).getId().
        return obj;
    }

    /** The stored objects of that type whose attribute has that value. */
    public static <T extends BbObject> List<T> stored(Class<T> type, String attribute, Object value) throws Exception
    {
        List<T> found = new ArrayList<>();
        // Every stored object of the type is loaded and filtered here, in load order; a null value
        // matches objects whose attribute is null.
        for (T obj : DbStore.<T>loadAll(new DbObjectMap(type), null))
        {
            if (Objects.equals(obj.getBbAttributes().getObject(attribute), value))
            {
                found.add(obj);
            }
        }
        return found;
    }

    /** The one stored object of that type in the course. */
    public static <T extends BbObject> T one(Class<T> type, Id courseId) throws Exception
    {
        List<T> found = stored(type, "CourseId", courseId);
        // Zero and several both fail; the message gives the count, e.g. "2 Group in course ...".
        if (found.size() != 1)
        {
            throw new AssertionError(found.size() + " " + type.getSimpleName() + " in course " + courseId);
        }
        return found.get(0);
    }

    /**
     * The first stored course with that course id string; throws IndexOutOfBoundsException if
     * there is none.
     */
    public static Course course(String courseId) throws Exception
    {
        return stored(Course.class, "CourseId", courseId).get(0);
    }

    /** What the run printed. */
    public static String output(Callable<?> run) throws Exception
    {
        // System.out is restored in finally, so a failing run still leaves later tests printing
        // normally; anything printed by any thread meanwhile lands in the buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try
        {
            run.call();
        }
        finally
        {
            System.setOut(out);
        }
        // Decoded with the platform's default charset.
        return buf.toString();
    }

    /** Runs the launcher with these arguments, checks its exit code and gives what it printed. */
    public static String launch(int exitCode, String... args) throws Exception
    {
        return output(() -> {
            // The assertion message is the argument line, e.g. "-o archive -c m6-arc"; a failure
            // propagates after System.out is put back.
            assertEquals(String.join(" ", args), exitCode, Launcher.run(args));
            return null;
        });
    }

    /** Runs the program as the launcher does: blackboard.apps.cx.Cx with these arguments. */
    public static ResultCode cx(String... args) throws Exception
    {
        Cx cx = new Cx();
        cx.init(ConfigurationServiceFactory.getInstance(), args);
        return cx.execute();
    }
}
