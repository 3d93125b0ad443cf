/*
 * Seeds a source course with blog, upload, notification rule, module page, navigation,
 * collaboration and forum data, runs the cx command on it, then reads the target course's stored
 * rows back with stored and one. seed builds the source through CourseSeed, persisting each object
 * with put or with store and a named persister, and writes matching files under the CxUtil base
 * folders. Each child is persisted after its parent so the parent's id exists when the child takes
 * it. The restore test checks that references are remapped to the target's new ids. The import
 * test excludes the gradebook and checks what is dropped, kept or replaced.
 */
package blackboard.apps.cx.module;

import blackboard.apps.cx.util.CxUtil;
import blackboard.collab.data.CollabArchiveDescriptor;
import blackboard.collab.data.CollabSession;
import blackboard.collab.data.CollabTool;
import blackboard.collab.vc.data.ArchiveEvent;
import blackboard.data.BbObject;
import blackboard.data.content.CourseUpload;
import blackboard.data.content.GroupUpload;
import blackboard.data.content.UploadedFile;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.data.discussionboard.Forum;
import blackboard.data.discussionboard.Message;
import blackboard.data.discussionboard.UserForumSettings;
import blackboard.data.discussionboard.UserMsgState;
import blackboard.data.navigation.CourseNavigationItem;
import blackboard.data.navigation.Tab;
import blackboard.data.user.User;
import blackboard.db.BbDatabase;
import blackboard.db.StoredProcedures;
import blackboard.ls.ews.CourseMembershipRuleStatus;
import blackboard.ls.ews.NotificationRule;
import blackboard.persist.Id;
import blackboard.persist.course.impl.GroupDAO;
import blackboard.persist.discussionboard.ConferenceDbLoader;
import blackboard.persist.impl.DbStore;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.blog.Blog;
import blackboard.platform.blog.BlogEntry;
import blackboard.platform.blog.BlogEntryComment;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradingSchema;
import blackboard.platform.gradebook2.impl.GradableItemDAO;
import blackboard.platform.gradebook2.impl.GradingSchemaDAO;
import blackboard.platform.navigation.tab.TabManagerFactory;
import blackboard.platform.plugin.ContentHandler;
import blackboard.platform.plugin.ContentHandlerDbLoader;
import blackboard.portal.data.Layout;
import blackboard.portal.data.LayoutFamily;
import blackboard.portal.data.Module;
import blackboard.portal.data.ModuleLayout;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.List;
import java.util.stream.Collectors;

import static blackboard.apps.cx.module.CourseSeed.course;
import static blackboard.apps.cx.module.CourseSeed.cx;
import static blackboard.apps.cx.module.CourseSeed.one;
import static blackboard.apps.cx.module.CourseSeed.store;
import static blackboard.apps.cx.module.CourseSeed.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The blog, upload, notification rule, module page, navigation setting, collaboration session and forum setting
 * modules, driven through the program.
 */
public class CourseToolModulesTest
{
    /**
     * Holds the zip and log files of each test and is removed after it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Persists any BbObject through a DbObjectMap built from its runtime class, which gives the
     * object its id, and returns the same object so calls can nest, as in
     * entry.setBlogId(put(blog).getId()).
     */
    private static <T extends BbObject> T put(T obj) throws Exception
    {
        DbStore.persist(new DbObjectMap(obj.getClass()), obj, null);
        return obj;
    }

    private static void write(File dir, String name, String text) throws Exception
    {
        // The CxUtil base folders may not exist yet; a false result from mkdirs for an existing
        // folder is ignored, and writeString truncates any earlier file of that name.
        dir.mkdirs();
        Files.writeString(new File(dir, name).toPath(), text);
    }

    /**
     * A course with a menu, a group, a graded blog whose entry (with a comment and a file) is the student's, the student's
     * drop box and group uploads, a grade rule with the student's status and a rule without item, a module page,
     * a navigation setting, a session of an unsupported tool with a whiteboard archive, and forum settings and a
     * read state of a user outside the course.
     */
    private CourseSeed seed(String courseId) throws Exception
    {
        // Blog entries, comments, uploads and rule statuses refer to the student's membership id,
        // not to the user id.
        CourseSeed s = new CourseSeed(courseId);
        Id course = s.course.getId(), member = s.studentMembership.getId();
        s.menuFolderAndDocument(null);
        Group group = new Group();
        group.setCourseId(course);
        // The group is persisted first because the group upload and the collaboration session both
        // take its id.
        GroupDAO.get().persist(group, false);
        GradingSchema schema = new GradingSchema();
        schema.setTitle("Score");
        schema.setCourseId(course);
        GradingSchemaDAO.get().persist(schema);
        GradableItem column = new GradableItem();
        column.setCourseId(course);
        column.getBbAttributes().setString("Title", "Blog grade");
        column.setGradingSchemaId(schema.getId());
        // The link id equals the blog's grade handle set below, which ties this column to the
        // blog; restore keeps the handle, while an import without the gradebook leaves it null.
        column.getBbAttributes().setString("LinkId", "blog-handle");
        GradableItemDAO.get().persist(column);

        Blog blog = new Blog();
        blog.setCourseId(course);
        blog.setGradeHandle("blog-handle");
        blog.setPoints(10f);
        BlogEntry entry = new BlogEntry();
        entry.setBlogId(put(blog).getId());
        entry.setCreatorCourseUserId(member);
        BlogEntryComment comment = new BlogEntryComment();
        comment.setBlogEntryId(put(entry).getId());
        comment.setCreatorCourseUserId(member);
        put(comment);
        // The file sits at post/<entry external id>/pic.txt in the blog's folder; after restore it
        // is read back at blog/<new blog id>/post/<new entry id>/pic.txt.
        write(new File(CxUtil.getBaseBlogDir(courseId, blog.getId()), "post/" + entry.getId().toExternalString()), "pic.txt", "pic");

        UploadedFile dropped = new UploadedFile(), shared = new UploadedFile();
        dropped.setFileName("drop.txt");
        shared.setFileName("team.txt");
        CourseUpload upload = new CourseUpload();
        upload.setCourseMembershipId(member);
        // The upload keeps both the file object and its id, so the file must be put before either
        // is set.
        upload.setFile(put(dropped));
        upload.setFileId(dropped.getId());
        put(upload);
        // The folder is keyed by the file id; the restore test finds the copy under the target's
        // new file id.
        write(CxUtil.getBaseCourseUploadDir(courseId, dropped.getId()), "drop.txt", "dropped");
        GroupUpload groupUpload = new GroupUpload();
        groupUpload.setCourseMembershipId(member);
        groupUpload.setGroupId(group.getId());
        // The group upload's file goes in through the "File" attribute, and the file is persisted
        // inline to get its id.
        groupUpload.getBbAttributes().setBbObject("File", put(shared));
        put(groupUpload);
        write(CxUtil.getBaseGroupUploadDir(courseId, group.getId(), shared.getId()), "team.txt", "shared");

        // Only the grade rule points at an item, the gradebook column; the last-access rule has
        // none, so it is the one rule left when the gradebook is excluded.
        NotificationRule gradeRule = rule(course, "Low grade", NotificationRule.RuleType.GRADE);
        gradeRule.setRuleItemId(column.getId());
        CourseMembershipRuleStatus status = new CourseMembershipRuleStatus();
        status.setCourseMembershipId(member);
        // The status ties the student's membership to the grade rule; restore must remap both ids.
        status.setRuleId(put(gradeRule).getId());
        put(status);
        put(rule(course, "No access", NotificationRule.RuleType.LAST_ACCESS));

        Tab tab = new Tab();
        tab.setCourseId(course);
        // defaultLayout later reads the layout family and layout stored for this tab, so the tab
        // is created through the tab manager rather than put.
        TabManagerFactory.getInstance().createTab(tab);
        // The module row is reused by its ExtRef, so seeding both tests leaves one row; the
        // restore test takes get(0) by that ExtRef and expects the target layout to point at it.
        Module module = stored(Module.class, "ExtRef", "notes-module").stream().findFirst().orElse(new Module());
        module.getBbAttributes().setString("ExtRef", "notes-module");
        ModuleLayout moduleLayout = new ModuleLayout();
        moduleLayout.setModuleId(put(module).getId());
        moduleLayout.setLayoutId(defaultLayout(tab).getId());
        put(moduleLayout);
        CourseNavigationItem nav = new CourseNavigationItem();
        nav.setCourseId(course);
        // The import test gives the target its own enabled item with this handle and checks that
        // it stays enabled.
        nav.getBbAttributes().setString("InternalHandle", "cp_roster");
        put(nav);

        CollabSession session = new CollabSession();
        session.setCourseId(course);
        session.setGroupId(group.getId());
        // The seed's description calls this tool type unsupported; import replaces it, as the
        // import test checks.
        session.setToolTypeId(Id.generateId(CollabTool.DATA_TYPE, "_7_1"));
        CollabArchiveDescriptor archive = new CollabArchiveDescriptor();
        archive.setCollabSessionId(put(session).getId());
        ArchiveEvent snapshot = new ArchiveEvent();
        snapshot.setArchiveId(put(archive).getId());
        snapshot.setEventType(ArchiveEvent.Type.WHITEBOARD);
        // TextArg names the whiteboard image as <archive external id>_3.png, the same name the
        // file gets below; restore must rewrite it with the new archive id.
        snapshot.getBbAttributes().setString("TextArg", "/archives/" + archive.getId().toExternalString() + "_3.png");
        put(snapshot);
        write(CxUtil.getBaseCollabArchiveDir(courseId), archive.getId().toExternalString() + "_3.png", "whiteboard");

        Forum forum = new Forum();
        // The forum joins the course's conference, which is how the tests find the target's forum.
        forum.setConferenceId(new ConferenceDbLoader().loadByCourseId(course, null).getId());
        store("ForumDbPersister", forum);
        Message msg = new Message();
        msg.setForumId(forum.getId());
        store("MessageDbPersister", msg);
        // The user is reused by name and is never enrolled, so restore has no member to map their
        // forum settings and read state to.
        User outsider = stored(User.class, "UserName", "m6-outsider").stream().findFirst().orElse(new User());
        outsider.setUserName("m6-outsider");
        store("UserDbPersister", outsider);
        UserForumSettings settings = new UserForumSettings();
        settings.setForumId(forum.getId());
        settings.setUserId(outsider.getId());
        put(settings);
        UserMsgState state = new UserMsgState();
        state.setMsgMainId(msg.getId());
        state.setUserId(outsider.getId());
        put(state);
        return s;
    }

    /**
     * Builds the rule without persisting it, so the caller can still set its item before put; name
     * and type are set as attributes.
     */
    private static NotificationRule rule(Id courseId, String name, NotificationRule.RuleType type)
    {
        NotificationRule rule = new NotificationRule();
        rule.setCourseId(courseId);
        rule.getBbAttributes().setString("Name", name);
        rule.getBbAttributes().setBbEnum("RuleType", type);
        return rule;
    }

    private static Layout defaultLayout(Tab tab) throws Exception
    {
        // Takes the first layout family of the tab, then the first layout of that family; get(0)
        // throws IndexOutOfBoundsException when either is missing.
        Id family = stored(LayoutFamily.class, "TabId", tab.getId()).get(0).getId();
        return stored(Layout.class, "LayoutFamilyId", family).get(0);
    }

    /** The course's blog that is not a group's. */
    private static Blog courseBlog(Id courseId) throws Exception
    {
        // Group blogs have a set group id and are filtered out; get() throws
        // NoSuchElementException when the course has no course blog.
        return stored(Blog.class, "CourseId", courseId).stream().filter(b -> !b.getGroupId().isSet()).findFirst().get();
    }

    private static String privateText(String courseId, String location) throws Exception
    {
        // The location is relative to the course in the private document store; the bytes are
        // decoded with the platform default charset.
        return new String(ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager()
                .loadFile(course(courseId), location).getContents().readAllBytes());
    }

    @Test
    public void restoreRemapsEntriesUploadsRulesPagesArchivesAndFallsBackToTheAdministrator() throws Exception
    {
        CourseSeed source = seed("m6-arc");
        File zip = new File(tmp.getRoot(), "m6-arc.zip"), log = new File(tmp.getRoot(), "m6-arc.log");
        // The archive log must hold no "ERROR" line before restore is tried.
        cx("-o", "archive", "-c", "m6-arc", "-f", zip.getPath(), "-l", log.getPath());
        assertFalse(Files.readString(log.toPath()).contains("ERROR"));

        cx("-o", "restore", "-c", "m6-res", "-f", zip.getPath());

        Id target = course("m6-res").getId();
        // Every remapped reference below must equal the id of this membership, the source
        // student's membership in the target course.
        Id member = stored(CourseMembership.class, "CourseId", target).stream()
                .filter(cm -> cm.getUserId().equals(source.student.getId())).findFirst().get().getId();
        Blog blog = courseBlog(target);
        // Restore keeps the grade handle because the gradebook column travels too.
        assertEquals("blog-handle", blog.getGradeHandle());
        BlogEntry entry = stored(BlogEntry.class, "BlogId", blog.getId()).get(0);
        assertEquals(member, entry.getCreatorCourseUserId());
        assertEquals(member, stored(BlogEntryComment.class, "BlogEntryId", entry.getId()).get(0).getCreatorCourseUserId());
        assertEquals("pic", privateText("m6-res", "blog/" + blog.getId().toExternalString() + "/post/"
                + entry.getId().toExternalString() + "/pic.txt"));
        // The upload is found through the new membership, and its file id names the restored
        // folder.
        CourseUpload upload = stored(CourseUpload.class, "CourseMembershipId", member).get(0);
        assertEquals("dropped", Files.readString(new File(CxUtil.getBaseCourseUploadDir("m6-res", upload.getFileId()), "drop.txt").toPath()));
        Group group = one(Group.class, target);
        GroupUpload groupUpload = stored(GroupUpload.class, "GroupId", group.getId()).get(0);
        assertEquals("shared", privateText("m6-res", "groups/" + group.getId().toExternalString() + "/"
                + groupUpload.getFile().getId().toExternalString() + "/team.txt"));

        NotificationRule gradeRule = stored(NotificationRule.class, "CourseId", target).stream()
                .filter(r -> r.getRuleType() == NotificationRule.RuleType.GRADE).findFirst().get();
        // The rule item now points at the target's gradable item, not at the source column.
        assertEquals(one(GradableItem.class, target).getId(), gradeRule.getRuleItemId());
        assertEquals(gradeRule.getId(), stored(CourseMembershipRuleStatus.class, "CourseMembershipId", member).get(0).getRuleId());
        // The module row is shared by both courses, so the target's layout must point at the same
        // row found by ExtRef.
        ModuleLayout moduleLayout = stored(ModuleLayout.class, "LayoutId", defaultLayout(one(Tab.class, target)).getId()).get(0);
        assertEquals(stored(Module.class, "ExtRef", "notes-module").get(0).getId(), moduleLayout.getModuleId());

        CollabSession session = one(CollabSession.class, target);
        assertEquals(group.getId(), session.getGroupId());
        CollabArchiveDescriptor archive = stored(CollabArchiveDescriptor.class, "CollabSessionId", session.getId()).get(0);
        String snapshot = archive.getId().toExternalString() + "_3.png";
        // Only the ending is compared: the name must carry the new archive id.
        assertTrue(stored(ArchiveEvent.class, "ArchiveId", archive.getId()).get(0).getBbAttributes().getString("TextArg").endsWith(snapshot));
        assertEquals("whiteboard", Files.readString(new File(CxUtil.getBaseCollabArchiveDir("m6-res"), snapshot).toPath()));

        // Forum data of a user who is not in the course falls to the administrator, who also gets
        // the manager role.
        Id admin = stored(User.class, "UserName", "administrator").get(0).getId();
        Forum forum = stored(Forum.class, "ConferenceId", new ConferenceDbLoader().loadByCourseId(target, null).getId()).get(0);
        UserForumSettings settings = stored(UserForumSettings.class, "ForumId", forum.getId()).get(0);
        assertEquals(admin, settings.getUserId());
        assertEquals(UserForumSettings.ForumRole.MANAGER, settings.getBbAttributes().getBbEnum("ForumRole"));
        Message msg = stored(Message.class, "ForumId", forum.getId()).get(0);
        assertEquals(admin, stored(UserMsgState.class, "MsgMainId", msg.getId()).get(0).getUserId());
    }

    @Test
    public void importWithoutTheGradebookSkipsItsRulesAndKeepsTheTargetsOwnSettings() throws Exception
    {
        CourseSeed source = seed("m6-exp");
        ContentHandler handler = null; // the last one is turned off in the source course
        // The loop leaves handler at the last handle, the one turned off below; each handler is
        // reused by handle so repeated runs add no duplicates.
        for (String handle : new String[]{"resource/x-bb-m6-on", "resource/x-bb-m6-off"})
        {
            handler = stored(ContentHandler.class, "Handle", handle).stream().findFirst().orElse(new ContentHandler());
            handler.getBbAttributes().setString("Handle", handle);
            put(handler);
        }
        try (Connection con = BbDatabase.getDefaultInstance().getConnectionManager().getConnection())
        {
            // The call gets the pk1 of the source course and of the last handler with "N"; the
            // import's result must show that handler as unavailable in the target.
            StoredProcedures.courseContentHandlersCr(con, source.course.getId().getPk1(), handler.getId().getPk1(), "N");
        }
        File zip = new File(tmp.getRoot(), "m6-exp.zip"), log = new File(tmp.getRoot(), "m6-imp.log");
        // -x GRADEBOOK leaves the gradebook out of the package, which drives every check after the
        // import.
        cx("-o", "export", "-c", "m6-exp", "-f", zip.getPath(), "-x", "GRADEBOOK");
        // The target course and its own enabled navigation item exist before the import, so the
        // import must not overwrite that setting.
        Id target = new CourseSeed("m6-imp").course.getId();
        CourseNavigationItem own = new CourseNavigationItem();
        own.setCourseId(target);
        own.getBbAttributes().setString("InternalHandle", "cp_roster");
        own.setIsEnabled(true);
        put(own);

        cx("-o", "import", "-c", "m6-imp", "-f", zip.getPath(), "-l", log.getPath());

        // The grade rule is dropped with this log line because its column is not in the package.
        assertTrue(Files.readString(log.toPath()).contains("The item of the notification rule Low grade was not imported"));
        assertEquals(NotificationRule.RuleType.LAST_ACCESS, one(NotificationRule.class, target).getRuleType());
        Blog blog = courseBlog(target);
        // The grade handle is cleared while the points are kept.
        assertNull(blog.getGradeHandle());
        assertEquals(10f, blog.getPoints(), 0f);
        // No blog entries reach the target.
        assertTrue(stored(BlogEntry.class, "BlogId", blog.getId()).isEmpty());
        assertTrue(one(CourseNavigationItem.class, target).getIsEnabled());
        CollabSession session = one(CollabSession.class, target);
        assertEquals("_1_1", session.getToolTypeId().toExternalString()); // an unsupported tool becomes the chat tool
        // The session comes without its archives.
        assertTrue(stored(CollabArchiveDescriptor.class, "CollabSessionId", session.getId()).isEmpty());
        // Only this test's handlers are compared, since the platform holds others; the turned-off
        // one must be absent.
        assertEquals(List.of("resource/x-bb-m6-on"), new ContentHandlerDbLoader().loadAvailableByCourse(course("m6-imp"), null)
                .stream().map(ContentHandler::getHandle).filter(h -> h.startsWith("resource/x-bb-m6")).collect(Collectors.toList()));
    }
}
