/*
 * Drives the cx program end to end over the discussion board, groups, gradebook, staff
 * information, content links and tasks. Each test seeds a source course in the store, runs an
 * archive or export into a zip, then a restore or import into another course, and reads the stored
 * objects back through the static helpers of CourseSeed. Archive and restore are expected to keep
 * replies, the attachment's bytes, group members, grades and the original authors. Export and
 * import keep only threads, posted anonymously, and give the task to the administrator. Each test
 * uses its own course ids, so every lookup filtered by course picks out that test's copy.
 */
package blackboard.apps.cx.module;

import blackboard.apps.cx.util.CxUtil;
import blackboard.base.FormattedText;
import blackboard.data.BbFile;
import blackboard.data.content.Content;
import blackboard.data.content.Link;
import blackboard.data.content.StaffInfo;
import blackboard.data.content.StaffInfoFolder;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.data.course.GroupMembership;
import blackboard.data.discussionboard.Conference;
import blackboard.data.discussionboard.Forum;
import blackboard.data.discussionboard.Message;
import blackboard.data.discussionboard.MessageAttachment;
import blackboard.data.task.Task;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.course.impl.GroupDAO;
import blackboard.persist.discussionboard.ConferenceDbLoader;
import blackboard.platform.ResultCode;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.filesystem.LocationUtil;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradeDetail;
import blackboard.platform.gradebook2.GradingSchema;
import blackboard.platform.gradebook2.impl.GradableItemDAO;
import blackboard.platform.gradebook2.impl.GradeDetailDAO;
import blackboard.platform.gradebook2.impl.GradingSchemaDAO;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static blackboard.apps.cx.module.CourseSeed.course;
import static blackboard.apps.cx.module.CourseSeed.cx;
import static blackboard.apps.cx.module.CourseSeed.one;
import static blackboard.apps.cx.module.CourseSeed.store;
import static blackboard.apps.cx.module.CourseSeed.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The discussion board, group, gradebook, staff information, link and task modules, driven through the program. */
public class CourseCommunityModulesTest
{
    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards; the zips and logs are
     * written there.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A course with a forum holding a thread and a reply, a group with the student, a grade column with the
     * student's grade, a staff information entry, a content link to the document and a task.
     */
    private CourseSeed seed(String courseId) throws Exception
    {
        CourseSeed seed = new CourseSeed(courseId);
        Id courseKey = seed.course.getId();
        Content doc = seed.menuFolderAndDocument(null);
        // The forum hangs off the conference the course already has, found by the course key;
        // forum(Id) later finds the restored forum by the same route.
        Conference conf = new ConferenceDbLoader().loadByCourseId(courseKey, null);
        Forum forum = new Forum();
        forum.getBbAttributes().setString("Title", "Questions");
        forum.setConferenceId(conf.getId());
        store("ForumDbPersister", forum);
        // A thread is stored with an unset parent id; the reply below takes the thread's id as its
        // parent, which is the link the restore test checks.
        Message thread = message(forum, Id.UNSET_ID, seed.student, "First question");
        message(forum, thread.getId(), seed.instructor, "Re: First question");
        MessageAttachment attachment = new MessageAttachment();
        attachment.setParentMsgId(thread.getId());
        // The declared size 8 is the length of the text "attached" written to disk below.
        attachment.setFile(new BbFile("question.txt", 8));
        store("MessageAttachmentDbPersister", attachment);
        // The attachment's bytes must sit in the message directory for this course id and thread
        // id, or the archive has nothing to carry and the restore test cannot read "attached"
        // back.
        File messageDir = CxUtil.getBaseMessageDir(courseId, thread.getId());
        messageDir.mkdirs();
        Files.writeString(new File(messageDir, "question.txt").toPath(), "attached");
        Group group = new Group();
        group.setCourseId(courseKey);
        group.getBbAttributes().setString("Title", "Team A");
        GroupDAO.get().persist(group, false);
        GroupMembership gm = new GroupMembership();
        gm.setGroupId(group.getId());
        gm.setCourseMembershipId(seed.studentMembership.getId());
        store("GroupMembershipDbPersister", gm);
        // The schema is stored before the column because the column needs its id; a column without
        // one is dropped on restore, as the gradebook test shows.
        GradingSchema schema = new GradingSchema();
        schema.setTitle("Score");
        schema.setCourseId(courseKey);
        GradingSchemaDAO.get().persist(schema);
        GradableItem column = new GradableItem();
        column.getBbAttributes().setString("Title", "Essay");
        column.setCourseId(courseKey);
        column.setGradingSchemaId(schema.getId());
        column.setPosition(1);
        GradableItemDAO.get().persist(column);
        // The grade belongs to the student's membership, not to the user, so restore has to remap
        // it to the new course's membership.
        GradeDetail grade = new GradeDetail();
        grade.setGradableItemId(column.getId());
        grade.setCourseUserId(seed.studentMembership.getId());
        grade.getBbAttributes().setString("Grade", "87");
        GradeDetailDAO.get().persist(grade);
        // The top folder is stored first so that the staff entry can take its id as parent.
        StaffInfoFolder top = new StaffInfoFolder();
        top.setCourseId(courseKey);
        store("StaffInfoDbPersister", top);
        StaffInfo staff = new StaffInfo();
        staff.setCourseId(courseKey);
        staff.setParentId(top.getId());
        staff.setTitle("Instructor");
        store("StaffInfoDbPersister", staff);
        Content linkItem = new Content();
        linkItem.setTitle("Notes link");
        linkItem.setCourseId(courseKey);
        // The link item sits in the same folder as the document it refers to.
        linkItem.setParentId(doc.getParentId());
        store("ContentDbPersister", linkItem);
        Link link = new Link();
        link.setReferrerId(linkItem.getId());
        // Both ends of the link are content, so import and restore must remap both ids to the
        // copies in the target course.
        link.getBbAttributes().setBbEnum("ReferrerType", Link.ReferrerType.CONTENT);
        link.setReferredToId(doc.getId());
        link.getBbAttributes().setBbEnum("ReferredToType", Link.ReferredToType.CONTENT);
        store("LinkDbPersister", link);
        Task task = new Task();
        task.setCourseId(courseKey);
        task.getBbAttributes().setString("Title", "Read chapter 1");
        task.setCreatorUserId(seed.instructor.getId());
        store("TaskDbPersister", task);
        return seed;
    }

    /**
     * The body repeats the subject as HTML. The stored message is returned so that its id can
     * serve as a reply's parent or an attachment's owner.
     */
    private static Message message(Forum forum, Id parentId, User author, String subject) throws Exception
    {
        Message msg = new Message();
        msg.getBbAttributes().setString("Subject", subject);
        msg.setForumId(forum.getId());
        msg.setParentId(parentId);
        msg.setUserId(author.getId());
        msg.setBody(new FormattedText(subject, FormattedText.Type.HTML));
        return store("MessageDbPersister", msg);
    }

    private static Forum forum(Id courseId) throws Exception
    {
        Conference conf = new ConferenceDbLoader().loadByCourseId(courseId, null);
        // Takes the first forum under the course's conference; it fails with an index error if
        // there is none.
        return stored(Forum.class, "ConferenceId", conf.getId()).get(0);
    }

    private static Content content(Id courseId, String title) throws Exception
    {
        // Titles repeat across courses because every seed uses the same ones, so only the course
        // filter picks the right copy; get() fails if that course has none.
        return stored(Content.class, "Title", title).stream().filter(c -> c.getCourseId().equals(courseId)).findFirst().get();
    }

    /** The staff entry and link are remapped the same way on import and restore. */
    private static void assertStaffInfoAndLink(Id target) throws Exception
    {
        // The source course holds an entry of the same title, so the filter keeps only the
        // target's.
        StaffInfo staff = stored(StaffInfo.class, "Title", "Instructor").stream()
                .filter(s -> s.getCourseId().equals(target)).findFirst().get();
        StaffInfo top = stored(StaffInfo.class, "Id", staff.getParentId()).get(0);
        assertTrue(top.getIsFolder() && top.getCourseId().equals(target));
        // Finding the link by the target's "Notes link" proves the referrer was remapped; the
        // assertion below proves the referred-to id was remapped too.
        Link link = stored(Link.class, "ReferrerId", content(target, "Notes link").getId()).get(0);
        assertEquals(content(target, "Lecture notes").getId(), link.getReferredToId());
    }

    @Test
    public void archiveThenRestoreKeepsRepliesAttachmentsMembersGradesAndAuthors() throws Exception
    {
        CourseSeed source = seed("m5-arc");
        File zip = new File(tmp.getRoot(), "m5-arc.zip");
        assertEquals(ResultCode.SUCCESS, cx("-o", "archive", "-c", "m5-arc", "-f", zip.getPath()));

        // The restore target "m5-res" is never created by the test; the course(...) lookup below
        // finds the course that restore made.
        assertEquals(ResultCode.SUCCESS, cx("-o", "restore", "-c", "m5-res", "-f", zip.getPath()));

        Id target = course("m5-res").getId();
        List<Message> messages = stored(Message.class, "ForumId", forum(target).getId());
        assertEquals(2, messages.size());
        // The first message loaded is taken as the thread and the second as the reply.
        Message thread = messages.get(0), reply = messages.get(1);
        assertEquals(thread.getId(), reply.getParentId());
        // The restored authors are the source users themselves, with the same ids, not new users.
        assertEquals(source.student.getId(), thread.getUserId());
        assertEquals(source.instructor.getId(), reply.getUserId());
        MessageAttachment attachment = stored(MessageAttachment.class, "ParentMsgId", thread.getId()).get(0);
        // The attachment's file path is resolved against the restored thread's message directory
        // and turned into a course-relative location, which the private document manager then
        // reads.
        String location = LocationUtil.getRelativeLink("m5-res",
                new File(CxUtil.getBaseMessageDir("m5-res", thread.getId()), attachment.getFile().getPath()));
        assertEquals("attached", new String(ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager()
                .loadFile(course("m5-res"), location).getContents().readAllBytes()));
        // This is the student's membership in the restored course; the group membership and the
        // grade must both point at it rather than at the source membership.
        CourseMembership studentMember = stored(CourseMembership.class, "CourseId", target).stream()
                .filter(cm -> cm.getUserId().equals(source.student.getId())).findFirst().get();
        Group group = one(Group.class, target);
        GroupMembership gm = stored(GroupMembership.class, "GroupId", group.getId()).get(0);
        assertEquals(studentMember.getId(), gm.getCourseMembershipId());
        GradableItem column = one(GradableItem.class, target);
        assertEquals(one(GradingSchema.class, target).getId(), column.getGradingSchemaId());
        GradeDetail grade = stored(GradeDetail.class, "GradableItemId", column.getId()).get(0);
        assertEquals(studentMember.getId(), grade.getCourseUserId());
        assertEquals("87", grade.getBbAttributes().getString("Grade"));
        assertEquals(source.instructor.getId(), one(Task.class, target).getCreatorUserId());
        assertStaffInfoAndLink(target);
    }

    @Test
    public void exportThenImportTakesThreadsAsAnonymousWithoutRepliesMembersOrGrades() throws Exception
    {
        seed("m5-exp");
        File zip = new File(tmp.getRoot(), "m5-exp.zip");
        assertEquals(ResultCode.SUCCESS, cx("-o", "export", "-c", "m5-exp", "-f", zip.getPath()));
        // Unlike restore, import needs the target course to exist first, so it is seeded with its
        // own users.
        Id target = new CourseSeed("m5-imp").course.getId();

        assertEquals(ResultCode.SUCCESS, cx("-o", "import", "-c", "m5-imp", "-f", zip.getPath()));

        Message thread = stored(Message.class, "ForumId", forum(target).getId()).get(0);
        // Only one message arrives: the reply is not carried by an export.
        assertEquals(1, stored(Message.class, "ForumId", forum(target).getId()).size());
        // With no users in an export, the thread loses its author and is marked as posted
        // anonymously.
        assertFalse(thread.getUserId().isSet());
        assertTrue(thread.getPostAsAnonymous());
        assertTrue(stored(GroupMembership.class, "GroupId", one(Group.class, target).getId()).isEmpty());
        assertTrue(stored(GradeDetail.class, "GradableItemId", one(GradableItem.class, target).getId()).isEmpty());
        // The task's creator falls back to the stored user named "administrator".
        User admin = stored(User.class, "UserName", "administrator").get(0);
        assertEquals(admin.getId(), one(Task.class, target).getCreatorUserId());
        assertStaffInfoAndLink(target);
    }

    @Test
    public void gradebookMapsWhatItCanAndImportOfAnArchiveLeavesRepliesAndGradesBehind() throws Exception
    {
        CourseSeed source = seed("m5-gb");
        GradeDetail stray = new GradeDetail(); // of a member the archive does not hold
        stray.setGradableItemId(one(GradableItem.class, source.course.getId()).getId());
        // This id has the membership type but the key 999999, which no membership in the archive
        // has; the restore log names it as _999999_1.
        stray.setCourseUserId(Id.generateId(source.studentMembership.getDataType(), 999999));
        GradeDetailDAO.get().persist(stray);
        GradableItem loose = new GradableItem(); // no grading schema
        loose.getBbAttributes().setString("Title", "Loose");
        loose.setCourseId(source.course.getId());
        loose.setPosition(2);
        GradableItemDAO.get().persist(loose);
        File zip = new File(tmp.getRoot(), "m5-gb.zip"), log = new File(tmp.getRoot(), "m5-gb.log");
        // Return codes are not checked in this test; the outcome is judged from the log and the
        // store.
        cx("-o", "archive", "-c", "m5-gb", "-f", zip.getPath());

        cx("-o", "restore", "-c", "m5-gb-res", "-f", zip.getPath(), "-l", log.getPath());

        String restoreLog = Files.readString(log.toPath());
        assertTrue(restoreLog.contains("No grading schema is available for the grade column Loose."));
        assertTrue(restoreLog.contains("The course member of a grade was not found (userId:_999999_1)."));
        // one() fails unless the restored course has exactly one column, so this also proves that
        // "Loose" was not restored.
        GradableItem essay = one(GradableItem.class, course("m5-gb-res").getId());
        // Only the student's grade survives; the stray one is dropped.
        assertEquals(1, stored(GradeDetail.class, "GradableItemId", essay.getId()).size());

        // The import target already has a column of its own at position 1 before the import runs.
        CourseSeed target = new CourseSeed("m5-gb-imp");
        GradableItem own = new GradableItem();
        own.setCourseId(target.course.getId());
        own.setPosition(1);
        GradableItemDAO.get().persist(own);
        cx("-o", "import", "-c", "m5-gb-imp", "-f", zip.getPath());

        // "Essay" also exists in the source and the restored course, so the filter keeps only the
        // import target's copy.
        GradableItem imported = stored(GradableItem.class, "Title", "Essay").stream()
                .filter(i -> i.getCourseId().equals(target.course.getId())).findFirst().get();
        assertEquals(3, imported.getPosition()); // package position 1, shifted by the target's one column + 1
        assertTrue(stored(GradeDetail.class, "GradableItemId", imported.getId()).isEmpty());
        // The same archive imported, rather than restored, brings in only the thread.
        assertEquals(1, stored(Message.class, "ForumId", forum(target.course.getId()).getId()).size());
    }
}
