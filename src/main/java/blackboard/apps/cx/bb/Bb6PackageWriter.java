/*
 * Writes course objects into a package directory as one data file per resource, plus a manifest
 * that lists those resources and an item tree inside an organization. Each add/set method follows
 * the same path. buildResource registers a new resource in the shared _manifest. A BbPackageEntry
 * pairs that resource with its data file. A persister obtained from _bbPm turns the object into a
 * DOM element, and the finished document is copied into the entry's file. Content,
 * table-of-contents and staff information entries also get an Item under a parent entry's item or
 * the default organization, so the manifest records their nesting. The manifest lives only in
 * memory until cleanup writes it, so cleanup has to come after every add/set call that should
 * appear in it.
 */
package blackboard.apps.cx.bb;

import blackboard.apps.cx.CxConfig;
import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.bb.manifest.BbManifestWriter;
import blackboard.apps.cx.bb.manifest.BbResource;
import blackboard.apps.cx.bb.manifest.IdCreator;
import blackboard.apps.cx.bb.manifest.OrgPlaceHolder;
import blackboard.apps.cx.manifest.HasItems;
import blackboard.apps.cx.manifest.Item;
import blackboard.apps.cx.manifest.Manifest;
import blackboard.apps.cx.manifest.ManifestException;
import blackboard.apps.cx.manifest.Organization;
import blackboard.apps.cx.manifest.Resource;
import blackboard.apps.cx.papi.BasePackageWriter;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.apps.cx.papi.PackageException;
import blackboard.apps.cx.util.CxPersistUtil;
import blackboard.apps.cx.util.CxUtil;
import blackboard.collab.data.CollabSession;
import blackboard.collab.persist.CollabSessionXmlPersister;
import blackboard.data.announcement.Announcement;
import blackboard.data.assessment.AssessmentCreationSettings;
import blackboard.data.assessment.CourseAssessment;
import blackboard.data.calendar.CalendarEntry;
import blackboard.data.category.Category;
import blackboard.data.category.ItemCategory;
import blackboard.data.content.Content;
import blackboard.data.content.ContentStatus;
import blackboard.data.content.CourseUpload;
import blackboard.data.content.GroupUpload;
import blackboard.data.content.Link;
import blackboard.data.content.StaffInfo;
import blackboard.data.content.avlrule.AvailabilityRule;
import blackboard.data.course.AvailableGroupTool;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.data.course.GroupMembership;
import blackboard.data.discussionboard.Conference;
import blackboard.data.discussionboard.Forum;
import blackboard.data.discussionboard.UserForumSettings;
import blackboard.data.discussionboard.UserMsgState;
import blackboard.data.gradebook.impl.AttemptFile;
import blackboard.data.navigation.CourseNavigationApplication;
import blackboard.data.navigation.CourseNavigationItem;
import blackboard.data.navigation.CourseToc;
import blackboard.data.qti.asi.AsiMetadata;
import blackboard.data.qti.asi.assessment.Assessment;
import blackboard.data.rubric.CourseRubricAssociation;
import blackboard.data.rubric.Rubric;
import blackboard.data.task.Task;
import blackboard.data.task.TaskProgress;
import blackboard.data.user.User;
import blackboard.ls.ews.CourseMembershipRuleStatus;
import blackboard.ls.ews.NotificationRule;
import blackboard.ls.ews.service.CourseMembershipRuleStatusXmlPersister;
import blackboard.ls.ews.service.NotificationRuleXmlPersister;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.XmlContainer;
import blackboard.persist.announcement.AnnouncementXmlPersister;
import blackboard.persist.assessment.AssessmentCreationSettingsXmlPersister;
import blackboard.persist.assessment.AssessmentXmlPersister;
import blackboard.persist.assessment.CourseAssessmentXmlPersister;
import blackboard.persist.calendar.CalendarEntryXmlPersister;
import blackboard.persist.category.CategoryXmlPersister;
import blackboard.persist.category.ItemCategoryXmlPersister;
import blackboard.persist.content.ContentStatusXmlPersister;
import blackboard.persist.content.ContentXmlPersister;
import blackboard.persist.content.CourseUploadXmlPersister;
import blackboard.persist.content.GroupUploadXmlPersister;
import blackboard.persist.content.LinkXmlPersister;
import blackboard.persist.content.StaffInfoXmlPersister;
import blackboard.persist.content.avlrule.AvailabilityRuleXmlPersister;
import blackboard.persist.course.AvailableGroupToolXmlPersister;
import blackboard.persist.course.CourseMembershipXmlPersister;
import blackboard.persist.course.CourseXmlPersister;
import blackboard.persist.course.GroupMembershipXmlPersister;
import blackboard.persist.course.GroupXmlPersister;
import blackboard.persist.discussionboard.ConferenceXmlPersister;
import blackboard.persist.discussionboard.ForumXmlPersister;
import blackboard.persist.discussionboard.UserForumSettingsXmlPersister;
import blackboard.persist.discussionboard.UserMsgStateXmlPersister;
import blackboard.persist.gradebook.ext.AttemptFileXmlPersister;
import blackboard.persist.navigation.CourseNavigationApplicationXmlPersister;
import blackboard.persist.navigation.CourseNavigationItemXmlPersister;
import blackboard.persist.navigation.CourseTocXmlPersister;
import blackboard.persist.rubric.CourseRubricAssociationXmlPersister;
import blackboard.persist.rubric.RubricDefinitionXmlPersister;
import blackboard.persist.task.TaskProgressXmlPersister;
import blackboard.persist.task.TaskXmlPersister;
import blackboard.persist.user.UserXmlPersister;
import blackboard.platform.blog.Blog;
import blackboard.platform.blog.BlogEntry;
import blackboard.platform.blog.BlogXmlPersister;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.coursecontent.GroupAssignment;
import blackboard.platform.coursecontent.GroupAssignmentXmlPersister;
import blackboard.platform.cx.component.GenericPackageEntry;
import blackboard.platform.gradebook2.GroupAttemptFile;
import blackboard.platform.gradebook2.integration.Gradebook;
import blackboard.platform.gradebook2.integration.GradebookXmlPersister;
import blackboard.platform.gradebook2.integration.GroupAttemptFileXmlPersister;
import blackboard.platform.learningstandard.persist.StandardAlignmentXmlPersister;
import blackboard.platform.learningstandard.persist.StandardSubDocumentAssociationXmlPersister;
import blackboard.platform.modulepage.integration.CourseModulePage;
import blackboard.platform.modulepage.integration.CourseModulePageXmlPersister;
import blackboard.platform.plugin.ContentHandler;
import blackboard.platform.plugin.ContentHandlerXmlPersister;
import blackboard.platform.proxytool.dao.ProxyTool;
import blackboard.platform.proxytool.dao.ProxyToolDAO;
import blackboard.platform.tracking.data.TrackingEvent;
import blackboard.util.FileUtil;
import blackboard.xml.XmlStreamWriteUtil;
import blackboard.xml.XmlUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.List;
import java.util.Set;

import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class writes all specified objects into a directory in Bb6 package format.
 */
public class Bb6PackageWriter extends BasePackageWriter {
    /**
     * Built once in the constructor and changed by every add/set call that builds a resource or
     * item; nothing in it reaches disk until cleanup passes it to BbManifestWriter.
     */
    private Manifest _manifest;	// IMS manifest object
    /**
     * One generator supplies the manifest, organization, resource and item identifiers, so every
     * identifier in this package is drawn from the same instance.
     */
    private IdCreator _idCreator;	// Bb ID generator
    /**
     * Source of the XML persisters; every lookup through it asks for the BB6X_APPVERSION format,
     * which fixes the XML dialect written into each data file.
     */
    private BbPersistenceManager _bbPm;	// Our persistence manager
    /**
     * Stays null until the first staff information object is added without a parent, then is
     * reused so all top-level staff entries share one placeholder parent.
     */
    private PackageEntry _staffInfoRoot;	// Root Staff Info item
    
    /**
     * The superclass keeps the control and directory that the methods below use as _cxControl and
     * _packageDir. If creating the generator or the manifest throws, construction fails with a
     * PackageException, so a writer that is returned always has both.
     */
    public Bb6PackageWriter(CxControl cxControl, File packageDir) throws PackageException {
        super(cxControl, packageDir);
        _manifest = null;
        _idCreator = null;
        _bbPm = null;
        _staffInfoRoot = null;
        try {
            // The generator has to exist before the manifest because the manifest's own identifier
            // is taken from it.
            _idCreator = new IdCreator();
            
            // New manifest
            _manifest = new Manifest(_idCreator.createManifestId());
            
            // Get our persistence manager
            _bbPm = _cxControl.getXmlPm();
        } catch (Exception e) {
            // Any Exception is caught, not only checked ones, and kept as the cause so the
            // original failure stays visible in the stack trace.
            String str = CxUtil.getBundle().getString("bb6packagewriter.unable.open.writer");
            throw new PackageException(str, e); 
        }
    }

    /**
     * @see blackboard.apps.cx.papi.PackageWriter#cleanup()
     */
    @Override
    public void cleanup() throws PackageException {
        // A successfully constructed writer always has a manifest, so this guard does not skip the
        // write for any writer the constructor returned.
        if (_manifest != null) {
            // Resources and items added after this write are not in the written manifest unless
            // cleanup runs again.
            try {
                // Finish building the manifest document and write it out
                BbManifestWriter.write(_packageDir, _manifest);
            } catch (ManifestException me) {
                // Only ManifestException is caught and wrapped here; runtime exceptions from the
                // manifest writer pass through unwrapped.
                String str = CxUtil.getBundle().getString("bb6packagewriter.unable.perform.cleanup");
                throw new PackageException(str, me);
            }
        }
    }
   
    /**
     * Get the default organization. Create new organization if necessary.
     */
    private Organization getDefaultOrganization() {
        // The default organization is not made in the constructor; it is looked up on each call
        // and created only when an item or placeholder first needs a home.
        Organization org = _manifest.getDefaultOrganization();
        
        // On the first call this branch creates the organization with a new identifier and
        // registers it with the manifest.
        if (org == null) {
            org = new Organization(_manifest, _idCreator.createOrgId());
            _manifest.addOrganization(org, true);
        }
        
        return org;
    }
    
    /**
     * Build a Blackboard resource.
     */
    private BbResource buildResource(String title, BbResource.Type type) {
        // Turns the enum into the external type string that the manifest records, then delegates,
        // so both overloads build resources the same way.
        return buildResource(title, type.toExternalString());
    }
    /**
     * Build a Blackboard resource.
     */
    private BbResource buildResource(String title, String type) {
        // Build the resource
        Resource resource = new Resource(_manifest, _idCreator.createResourceId());
        // The resource joins the manifest at once, before any data is written. If the caller's
        // later persist step throws, the resource is still listed in the manifest.
        _manifest.addResource(resource);
        // Only the wrapper's data file name is read below, after the type and base URI have been
        // set on the underlying resource.
        BbResource res = new BbResource(resource);
        resource.setType(type);
        // The base URI is the resource's own generated identifier, so each resource gets a
        // location of its own inside the package.
        resource.setBaseUri(resource.getIdentifier());
        // The title is stored exactly as passed in. Callers pass object titles, labels, or fixed
        // text such as Users or Gradebook.
        resource.addOtherAttribute("bb:title", title);
        // bb:file records the data file name reported by the wrapper, which is how a reader of the
        // manifest finds the XML for this resource.
        resource.addOtherAttribute("bb:file", res.getDataFileName());
        
        // Callers get the wrapper, not the raw Resource; getResource() reaches the underlying one
        // when its identifier is needed, as buildItem does.
        return res;
    }
    
    /**
     * Build an item with the specified title. Add the item to the default organization if the specified parent is null.
     */
    private Item buildItem(String title, HasItems parent) {
        // A null parent means top level: the item goes into the default organization, which is
        // created first if it does not exist yet.
        if (parent == null) {
            parent = getDefaultOrganization();
        }
        
        // Creating the item and adding it to the parent are separate steps; the item is listed
        // under the parent only after addItem.
        Item item = new Item(parent, _idCreator.createItemId());
        item.setTitle(title);
        parent.addItem(item);
        return item;
    }
    /**
     * Build an item with the specified title, using the associated resource.
     */
    private Item buildItem(String title, BbResource associatedRes, PackageEntry parentEntry) {
        // parentEntry has to be a BbPackageEntry. Any other PackageEntry type fails the cast with
        // ClassCastException, which the public callers wrap in PackageException.
        HasItems parent = null;
        if (parentEntry != null) {
            // The parent's item is read from the entry, so a parent meant to hold children should
            // have been built around an Item, as the entries from addContent, addCourseToc and
            // addStaffInformation are.
            parent = ((BbPackageEntry)parentEntry).getItem();
        }
        
        Item item = buildItem(title, parent);
        // identifierRef ties the tree node to its resource. For example, an item for a content
        // titled Week 1 refers to the resource identifier generated for Week 1 in buildResource,
        // so the node and its data file stay paired.
        item.setIdentifierRef(associatedRes.getResource().getIdentifier());
        return item;
    }
    
    /**
     * @see blackboard.apps.cx.papi.PackageWriter#addAnnouncement(blackboard.data.announcement.Announcement)
     */
    @Override
    public PackageEntry addAnnouncement(Announcement obj) throws PackageException {
        // One resource per announcement, titled with the announcement's own title. The returned
        // entry keeps both the object and its resource, with no item in the tree.
        try {
            // Prepare our resource and return object
            BbResource res = buildResource(obj.getTitle(), BbResource.Type.X_Bb_Announcement);
            BbPackageEntry entry = new BbPackageEntry(_packageDir, obj, res);
            
            // Build XML
            AnnouncementXmlPersister persister =
                (AnnouncementXmlPersister)_bbPm.getPersister("AnnouncementXmlPersister", XmlContainer.BB6X_APPVERSION);
            // Each resource gets a fresh document. The persister above is found by name for the
            // BB6X_APPVERSION format, and the cast throws ClassCastException if that name maps to
            // another class.
            Document doc = XmlUtil.buildDocument();
            // The persister returns the root element, which has to be appended before the copy;
            // without it the copied document would have no content.
            doc.appendChild(persister.persist(obj, doc));
            // Copies the finished DOM into the entry's data file; for this resource this is the
            // only write to disk.
            entry.getDataFileHandler().copyDocumentInto(doc);

            return entry;
        } catch (Exception e) {
            String str = CxUtil.getBundle().getString("bb6packagewriter.error.write.announcement");
            throw new PackageException(str, e);
        }        
    }

    /**
     * @see blackboard.apps.cx.papi.PackageWriter#addAsiObject(blackboard.data.qti.asi.assessment.Assessment)
     */
    @Override
    public PackageEntry addAsiObject(Assessment obj) throws PackageException {
        // The resource is first given the invalid type and then retyped below from the
        // assessment's own metadata.
        try {
            // Prepare our resource, including resource type setting, and return object
            BbResource res = buildResource(obj.getTitle(), BbResource.Type.X_Bb_Invalid);
            BbPackageEntry entry = new BbPackageEntry(_packageDir, obj, res);
            // Reads the assessment kind from the ASI wrapper's metadata. A null wrapper or
            // metadata raises NullPointerException, which the catch turns into the assessment
            // error.
            AsiMetadata.BbmdAssessmentType asmtType = obj.getAsiWrapper().getMetadata().getBbmdAssessmentType();
            // Pools, tests and surveys each map to their own resource type. For example, TEST
            // stores the external string of X_Bb_QtiTest in place of the invalid type.
            if (asmtType == AsiMetadata.BbmdAssessmentType.POOL) {
                res.setType(BbResource.Type.X_Bb_QtiPool.toExternalString());
            } else if (asmtType == AsiMetadata.BbmdAssessmentType.TEST) {
                res.setType(BbResource.Type.X_Bb_QtiTest.toExternalString());
            } else if (asmtType == AsiMetadata.BbmdAssessmentType.SURVEY) {
                res.setType(BbResource.Type.X_Bb_QtiSurvey.toExternalString());
            } else {
                // Unsupported ASI type
                throw new PackageException(CxUtil.getBundle().getString("bb6packagewriter.unsupported.asi.object"));
            }
            
            // Build XML
            AssessmentXmlPersister persister =
                (AssessmentXmlPersister)_bbPm.getPersister("AssessmentXmlPersister", XmlContainer.BB6X_APPVERSION);
            // Only reached for a pool, test or survey; the whole assessment is written into one
            // document.
            Document doc = XmlUtil.buildDocument();
            doc.appendChild(persister.persist(obj, doc));
            entry.getDataFileHandler().copyDocumentInto(doc);

            return entry;
        } catch (Exception e) {
            String str = CxUtil.getBundle().getString("bb6packagewriter.error.write.assessment");
            throw new PackageException(str, e);
        }        
    }

    /**
     * @see blackboard.apps.cx.papi.PackageWriter#addAssessmentAttempts()
     */
    @Override
    public PackageEntry addAssessmentAttempts() throws PackageException {
        // No object is attached to the entry. The resource is a fixed marker titled Assessment
        // Attempts.
        try {
            // Prepare our resource and return object
            BbResource res = buildResource("Assessment Attempts", BbResource.Type.X_Bb_QtiAttempt);
            BbPackageEntry entry = new BbPackageEntry(_packageDir, null, res);
            
            // Build the file - it only holds a placeholder line
            PrintWriter out = new PrintWriter(entry.getDataFileHandler().getOutputStream());
            out.println(CxUtil.getBundle().getString("bb6packagewriter.resource.intentionally.blank"));
            // Closing the PrintWriter flushes the buffered line and closes the handler's stream;
            // without it the line could remain in the buffer.
            out.close();

            return entry;
        } catch (Exception e) {
            String str = CxUtil.getBundle().getString("bb6packagewriter.error.write.assessment.attempt");
            throw new PackageException(str, e);
        }        
    }

    /**
     * @see blackboard.apps.cx.papi.PackageWriter#addAttemptFiles(java.util.List)
     */
    @Override
    public PackageEntry addAttemptFiles(List<AttemptFile> list) throws PackageException {
        // The whole list becomes one resource. An empty list still produces a resource and a data
        // file holding whatever root element persistList returns.
        try {
            // Prepare our resource and return object
            BbResource res = buildResource("Attempt Files", BbResource.Type.X_Bb_AttemptFiles);
            BbPackageEntry entry = new BbPackageEntry(_packageDir, null, res);
            
            // Build XML
            AttemptFileXmlPersister persister =
                (AttemptFileXmlPersister)_bbPm.getPersister("AttemptFileXmlPersister", XmlContainer.BB6X_APPVERSION);
            Document doc = XmlUtil.buildDocument();
            // persistList returns one root element for the entire list, which becomes the document
            // root.
            doc.appendChild(persister.persistList(list, doc));
            entry.getDataFileHandler().copyDocumentInto(doc);

            return entry;
        } catch (Exception e) {
            String str = CxUtil.getBundle().getString("bb6packagewriter.error.write.attempt");
            throw new PackageException(str, e);
        }        
    }

    /**
     * @see blackboard.apps.cx.papi.PackageWriter#addAvailabilityRule(blackboard.data.content.avlrule.AvailabilityRule)
     */
    @Override
    public PackageEntry addAvailabilityRule(AvailabilityRule obj) throws PackageException {
        // One resource per rule, titled by the rule. No item is built, so the rule appears only in
        // the resource list and not in the organization tree.
        try {
            // Prepare our resource and return object
            BbResource res = buildResource(obj.getTitle(), BbResource.Type.X_Bb_AvailabilityRule);
            BbPackageEntry entry = new BbPackageEntry(_packageDir, obj, res);
            
            // Build XML
            AvailabilityRuleXmlPersister persister =
                (AvailabilityRuleXmlPersister)_bbPm.getPersister("AvailabilityRuleXmlPersister", XmlContainer.BB6X_APPVERSION);
            Document doc = XmlUtil.buildDocument();
            doc.appendChild(persister.persist(obj, doc));
            entry.getDataFileHandler().copyDocumentInto(doc);

            return entry;
        } catch (Exception e) {
            String str = CxUtil.getBundle().getString("bb6packagewriter.error.write.avlrule");
            throw new PackageException(str, e);
        }        
    }

    /**
     * @see blackboard.apps.cx.papi.PackageWriter#addCalendarEntry(blackboard.data.calendar.CalendarEntry)
     */
    @Override
    public PackageEntry addCalendarEntry(CalendarEntry obj) throws PackageException {
        // One resource per calendar entry, titled by the entry. Like announcements, it gets no
        // item in the tree.
        try {
            // Prepare our resource and return object
            BbResource res = buildResource(obj.getTitle(), BbResource.Type.X_Bb_Calendar);
            BbPackageEntry entry = new BbPackageEntry(_packageDir, obj, res);
            
            // Build XML
            CalendarEntryXmlPersister persister =
                (CalendarEntryXmlPersister)_bbPm.getPersister("CalendarEntryXmlPersister", XmlContainer.BB6X_APPVERSION);
            Document doc = XmlUtil.buildDocument();
            doc.appendChild(persister.persist(obj, doc));
            entry.getDataFileHandler().copyDocumentInto(doc);

            return entry;
        } catch (Exception e) {
            String str = CxUtil.getBundle().getString("bb6packagewriter.error.write.calendar");
            throw new PackageException(str, e);
        }        
    }

    /**
     * @see blackboard.apps.cx.papi.PackageWriter#addContent(blackboard.apps.cx.papi.PackageEntry,
     * blackboard.data.content.Content)
     */
    @Override
    public PackageEntry addContent(PackageEntry parentEntry, Content obj) throws PackageException {
        // Content is the first method in this class to take a caller-supplied parent, which lets
        // folders and their children form a nested item tree.
        try {
            // Prepare our resource, item, and return object
            BbResource res = buildResource(obj.getTitle(), BbResource.Type.X_Bb_Document);
            // With a parent entry returned earlier, the new item is added under that entry's item.
            // With null, it goes straight into the default organization.
            Item item = buildItem(obj.getTitle(), res, parentEntry);
            // The entry is built around the item, not the resource, so passing it as parentEntry
            // to a later addContent call nests the child under this item.
            BbPackageEntry entry = new BbPackageEntry(_packageDir, obj, item);
            
            // Build XML
            ContentXmlPersister persister =
                (ContentXmlPersister)_bbPm.getPersister("ContentXmlPersister", XmlContainer.BB6X_APPVERSION);
            Document doc = XmlUtil.buildDocument();
            doc.appendChild(persister.persist(obj, doc));
            entry.getDataFileHandler().copyDocumentInto(doc);
            
            return entry;
        } catch (Exception e) {
            String str = CxUtil.getBundle().getString("bb6packagewriter.error.write.content");
            throw new PackageException(str, e);
        }        
    }

    /**
     * @see blackboard.apps.cx.papi.PackageWriter#addCourseAssessment(blackboard.data.assessment.CourseAssessment)
     */
    @Override
    public PackageEntry addCourseAssessment(CourseAssessment obj) throws PackageException {
        // A fixed title is used because this resource holds course-wide assessment data, not a
        // named object.
        try {
            // Prepare our resource and return object
            BbResource res = buildResource("Course Assessment", BbResource.Type.X_Bb_CourseAssessment);
            BbPackageEntry entry = new BbPackageEntry(_packageDir, obj, res);
            
            // Build XML
            CourseAssessmentXmlPersister persister =
                (CourseAssessmentXmlPersister)_bbPm.getPersister("CourseAssessmentXmlPersister", XmlContainer.BB6X_APPVERSION);
            Document doc = XmlUtil.buildDocument();
            doc.appendChild(persister.persist(obj, doc));
            entry.getDataFileHandler().copyDocumentInto(doc);

            return entry;
        } catch (Exception e) {
            String str = CxUtil.getBundle().getString("bb6packagewriter.error.write.course.assessment");
            throw new PackageException(str, e);
        }        
    }

    /* (non-Javadoc)
     * @see blackboard.apps.cx.papi.PackageWriter#addCourseToc(blackboard.data.navigation.CourseToc)
     */
    @Override
    public PackageEntry addCourseToc(CourseToc obj) throws PackageException {
        // The TOC entry's label, not a title, names both the resource and the item so the two
        // match.
        try {
            // Prepare our resource, item, and return object
            BbResource res = buildResource(obj.getLabel(), BbResource.Type.X_Bb_CourseToc);
            // The parent is always null, so every TOC entry becomes a top-level item of the
            // default organization.
            Item item = buildItem(obj.getLabel(), res, null);
            // The returned entry carries the item, so it can serve as a parent for addContent.
            BbPackageEntry entry = new BbPackageEntry(_packageDir, obj, item);
            
            // Build XML
            CourseTocXmlPersister persister =
                (CourseTocXmlPersister)_bbPm.getPersister("CourseTocXmlPersister", XmlContainer.BB6X_APPVERSION);
            Document doc = XmlUtil.buildDocument();
            doc.appendChild(persister.persist(obj, doc));
            entry.getDataFileHandler().copyDocumentInto(doc);

            return entry;
        } catch (Exception e) {
            String str = CxUtil.getBundle().getString("bb6packagewriter.error.write.toc");
            throw new PackageException(str, e);
        }        
    }

    /**
     * @see blackboard.apps.cx.papi.PackageWriter#addDiscussionBoard(blackboard.data.discussionboard.Forum)
     */
    @Override
    public PackageEntry addDiscussionBoard(Forum obj) throws PackageException {
        // One resource per forum, titled by the forum. No item is built for it.
        try {
            // Prepare our resource and return object
            BbResource res = buildResource(obj.getTitle(), BbResource.Type.X_Bb_DiscussionBoard);
            BbPackageEntry entry = new BbPackageEntry(_packageDir, obj, res);

            // Build XML
            ForumXmlPersister persister =
                (ForumXmlPersister)_bbPm.getPersister("ForumXmlPersister", XmlContainer.BB6X_APPVERSION);
            Document doc = XmlUtil.buildDocument();
            // The forum element is built while the top-level threads are still set on obj, so they
            // are part of the written XML.
            doc.appendChild(persister.persist(obj, doc));
            entry.getDataFileHandler().copyDocumentInto(doc);
            
            // Free memory
            obj.setTopLevelThreads(null);
            
            // Before this return, the top-level threads on the caller's forum have been cleared,
            // so callers must not read them from obj after this call. If the persist step throws,
            // they are left in place.
            return entry;
        } catch (Exception e) {
            String str = CxUtil.getBundle().getString("bb6packagewriter.error.write.discussion");
            throw new PackageException(str, e);
        }        
    }

    /**
     * @see blackboard.apps.cx.papi.PackageWriter#addLink(blackboard.data.content.Link)
     */
    @Override
    public PackageEntry addLink(Link obj) throws PackageException {
        // Links are stand-alone resources titled by the link. No item is built, so they do not
        // join the organization tree the way content does.
        try {
            // Prepare our resource and return object
            BbResource res = buildResource(obj.getTitle(), BbResource.Type.X_Bb_Link);
            BbPackageEntry entry = new BbPackageEntry(_packageDir, obj, res);
            
            // Build XML
            LinkXmlPersister persister =
                (LinkXmlPersister)_bbPm.getPersister("LinkXmlPersister", XmlContainer.BB6X_APPVERSION);
            Document doc = XmlUtil.buildDocument();
            doc.appendChild(persister.persist(obj, doc));
            entry.getDataFileHandler().copyDocumentInto(doc);
            
            return entry;
        } catch (Exception e) {
            String str = CxUtil.getBundle().getString("bb6packagewriter.error.write.link");
            throw new PackageException(str, e);
        }        
    }

    /**
     * @see blackboard.apps.cx.papi.PackageWriter#addStaffInformation(blackboard.apps.cx.papi.PackageEntry,
     * blackboard.data.content.StaffInfo)
     */
    @Override
    public PackageEntry addStaffInformation(PackageEntry parentEntry, StaffInfo obj) throws PackageException {
        // A null parent places the staff entry under the shared placeholder, not directly in the
        // organization, which keeps staff information grouped apart from content items.
        try {
            if (parentEntry == null) {
                // The placeholder is built in the default organization on the first parentless
                // call and remembered, so later parentless calls reuse the same root.
                if (_staffInfoRoot == null) {
                    // Build a place holder item to mark the root of the Staff Info tree
                    Item placeHolder = OrgPlaceHolder.buildPlaceHolder(OrgPlaceHolder.Type.StaffInfo, getDefaultOrganization(), _idCreator);
                    // The root entry has no directory and no object; it exists only so buildItem
                    // can read its item as the parent.
                    _staffInfoRoot = new BbPackageEntry(null, null, placeHolder); 
                }
                parentEntry = _staffInfoRoot;
            }
            // The title comes from a helper applied to the staff object and is used for both the
            // resource and the item so they match.
            String title = CxUtil.getStaffInfoTitle(obj);
            BbResource res = buildResource(title, BbResource.Type.X_Bb_StaffInfo);
            // A non-null parent nests this entry under that entry's item, for example a person
            // inside a staff folder built by an earlier call.
            Item item = buildItem(title, res, parentEntry);
            BbPackageEntry entry = new BbPackageEntry(_packageDir, obj, item);
            
            // Build XML
            StaffInfoXmlPersister persister =
                (StaffInfoXmlPersister)_bbPm.getPersister("StaffInfoXmlPersister", XmlContainer.BB6X_APPVERSION);
            Document doc = XmlUtil.buildDocument();
            doc.appendChild(persister.persist(obj, doc));
            entry.getDataFileHandler().copyDocumentInto(doc);
            
            return entry;
        } catch (Exception e) {
            String str = CxUtil.getBundle().getString("bb6packagewriter.error.write.staff.info");
            throw new PackageException(str, e);
        }        
    }

    /**
     * @see blackboard.apps.cx.papi.PackageWriter#addTask(blackboard.data.task.Task)
     */
    @Override
    public PackageEntry addTask(Task obj) throws PackageException {
        // One resource per task, titled by the task, with no item in the tree.
        try {
            // Prepare our resource and return object
            BbResource res = buildResource(obj.getTitle(), BbResource.Type.X_Bb_Task);
            BbPackageEntry entry = new BbPackageEntry(_packageDir, obj, res);
            
            // Build XML
            TaskXmlPersister persister =
                (TaskXmlPersister)_bbPm.getPersister("TaskXmlPersister", XmlContainer.BB6X_APPVERSION);
            Document doc = XmlUtil.buildDocument();
            doc.appendChild(persister.persist(obj, doc));
            entry.getDataFileHandler().copyDocumentInto(doc);
            
            return entry;
        } catch (Exception e) {
            String str = CxUtil.getBundle().getString("bb6packagewriter.error.write.task");
            throw new PackageException(str, e);
        }        
    }

    /**
     * @see blackboard.apps.cx.papi.PackageWriter#addBlog(blackboard.platform.blog.Blog, java.util.List)
     */
    @Override
    public PackageEntry addBlog(Blog obj, List<BlogEntry> entries) throws PackageException {
        // The blog's entries arrive as a separate argument.
        try {
            // Prepare our resource, and return object
            BbResource res = buildResource(obj.getTitle(), BbResource.Type.X_Bb_Blog);
            BbPackageEntry entry = new BbPackageEntry(_packageDir, obj, res);
            
            // Build XML
            BlogXmlPersister persister =
                (BlogXmlPersister)_bbPm.getPersister("BlogXmlPersister", XmlContainer.BB6X_APPVERSION);
            Document doc = XmlUtil.buildDocument();
            // The blog and all its entries are written into the same document, so one resource and
            // one data file hold them all.
            doc.appendChild(persister.persist(obj, doc, entries));
            entry.getDataFileHandler().copyDocumentInto(doc);
            
            return entry;
        } catch (Exception e) {
            String str = CxUtil.getBundle().getString("bb6packagewriter.error.write.blog");
            throw new PackageException(str, e);
        }
    }

    /**
     * @see blackboard.apps.cx.papi.PackageWriter#addGroupContent(java.util.List)
     */
    @Override
    public PackageEntry addGroupContent(List<GroupAssignment> list) throws PackageException {
        // A single resource with a fixed title holds every group assignment in the list, and the
        // entry keeps the list itself as its object.
        try {
            // Prepare our resource, and return object
            BbResource res = buildResource("Group Assignment", BbResource.Type.X_Bb_GroupContent);
            BbPackageEntry entry = new BbPackageEntry(_packageDir, list, res);

            // Build XML
            GroupAssignmentXmlPersister persister =
                (GroupAssignmentXmlPersister)_bbPm.getPersister("GroupAssignmentXmlPersister", XmlContainer.BB6X_APPVERSION);
            Document doc = XmlUtil.buildDocument();
            doc.appendChild(persister.persistList(list, doc));
            entry.getDataFileHandler().copyDocumentInto(doc);

            return entry;
        } catch (Exception e) {
            String str = CxUtil.getBundle().getString("bb6packagewriter.error.write.groupcontent");
            throw new PackageException(str, e);
        }
    }

    /**
     * @see blackboard.apps.cx.papi.PackageWriter#addGroupAttemptFiles(java.util.List)
     */
    @Override
    public PackageEntry addGroupAttemptFiles(List<GroupAttemptFile> list) throws PackageException {
        // Every group attempt file in the list shares one resource titled Group AttemptFiles.
        try {
            // Prepare our resource and return object
            BbResource res = buildResource("Group AttemptFiles", BbResource.Type.X_Bb_GroupAttemptFiles);
            BbPackageEntry entry = new BbPackageEntry(_packageDir, list, res);
            
            // Build XML
            GroupAttemptFileXmlPersister persister =
                (GroupAttemptFileXmlPersister)_bbPm.getPersister("GroupAttemptFileXmlPersister", XmlContainer.BB6X_APPVERSION);
            Document doc = XmlUtil.buildDocument();
            doc.appendChild(persister.persistList(list, doc));
            entry.getDataFileHandler().copyDocumentInto(doc);

            return entry;
        } catch (Exception e) {
            String str = CxUtil.getBundle().getString("bb6packagewriter.error.write.groupattemptfile");
            throw new PackageException(str, e);
        }        
    }

    /**
     * @see blackboard.apps.cx.papi.PackageWriter#setCategories(java.util.List)
     */
    @Override
    public PackageEntry setCategories(List<Category> list) throws PackageException {
        // Each set method here writes a whole collection as one resource. Calling one twice adds a
        // second resource with a new identifier; it does not replace the first.
        try {
            // Prepare our resource and return object
            BbResource res = buildResource("Categories", BbResource.Type.X_Bb_Category);
            BbPackageEntry entry = new BbPackageEntry(_packageDir, list, res);
            
            // Build XML
            CategoryXmlPersister persister =
                (CategoryXmlPersister)_bbPm.getPersister("CategoryXmlPersister", XmlContainer.BB6X_APPVERSION);
            Document doc = XmlUtil.buildDocument();
            doc.appendChild(persister.persistList(list, doc));
            entry.getDataFileHandler().copyDocumentInto(doc);

            return entry;
        } catch (Exception e) {
            String str = CxUtil.getBundle().getString("bb6packagewriter.error.write.category");
            throw new PackageException(str, e);
        }        
    }

    /**
     * @see blackboard.apps.cx.papi.PackageWriter#setItemCategories(java.util.List)
     */
    @Override
    public PackageEntry setItemCategories(List<ItemCategory> list) throws PackageException {
        // Item categories are written as a separate resource from the categories themselves, each
        // under its own fixed title.
        try {
            // Prepare our resource and return object
            BbResource res = buildResource("Item Categories", BbResource.Type.X_Bb_ItemCategory);
            BbPackageEntry entry = new BbPackageEntry(_packageDir, list, res);

            // Build XML
            ItemCategoryXmlPersister persister =
                (ItemCategoryXmlPersister)_bbPm.getPersister("ItemCategoryXmlPersister", XmlContainer.BB6X_APPVERSION);
            Document doc = XmlUtil.buildDocument();
            doc.appendChild(persister.persistList(list, doc));
            entry.getDataFileHandler().copyDocumentInto(doc);
            
            return entry;
        } catch (Exception e) {
            String str = CxUtil.getBundle().getString("bb6packagewriter.error.write.itemcategory");
            throw new PackageException(str, e);
        }
    }

    /**
     * @see blackboard.apps.cx.papi.PackageWriter#setAssessmentCreationSettings(java.util.List)
     */
    @Override
    public PackageEntry setAssessmentCreationSettings(List<AssessmentCreationSettings> list) throws PackageException {
        // All assessment creation settings in the list share one resource and one data file.
        try {
            // Prepare our resource and return object
            BbResource res = buildResource("Assessment Creation Settings", BbResource.Type.X_Bb_CourseAsmtSettings);
            BbPackageEntry entry = new BbPackageEntry(_packageDir, list, res);
            
            // Build XML
            AssessmentCreationSettingsXmlPersister persister =
                (AssessmentCreationSettingsXmlPersister)_bbPm.getPersister("AssessmentCreationSettingsXmlPersister", XmlContainer.BB6X_APPVERSION);
            Document doc = XmlUtil.buildDocument();
            doc.appendChild(persister.persistList(list, doc));
            entry.getDataFileHandler().copyDocumentInto(doc);

            return entry;
        } catch (Exception e) {
            String str = CxUtil.getBundle().getString("bb6packagewriter.error.write.assessmentcreationsettings");
            throw new PackageException(str, e);
        }        
    }

    /**
     * @see blackboard.apps.cx.papi.PackageWriter#setUserForumSettings(java.util.List)
     */
    @Override
    public PackageEntry setUserForumSettings(List<UserForumSettings> list) throws PackageException {
        // The whole list of per-user forum settings becomes one resource titled User Forum
        // Settings.
        try {
            // Prepare our resource and return object
            BbResource res = buildResource("User Forum Settings", BbResource.Type.X_Bb_UserForumSettings);
            BbPackageEntry entry = new BbPackageEntry(_packageDir, list, res);
            
            // Build XML
            UserForumSettingsXmlPersister persister =
                (UserForumSettingsXmlPersister)_bbPm.getPersister("UserForumSettingsXmlPersister", XmlContainer.BB6X_APPVERSION);
            Document doc = XmlUtil.buildDocument();
            doc.appendChild(persister.persistList(list, doc));
            entry.getDataFileHandler().copyDocumentInto(doc);

            return entry;
        } catch (Exception e) {
            String str = CxUtil.getBundle().getString("bb6packagewriter.error.write.userforumsettings");
            throw new PackageException(str, e);
        }        
    }

    @Override
    public PackageEntry setUserMsgState(List<UserMsgState> list) throws PackageException {
        // This method streams the list straight to the data file; it does not append an element to
        // the document and copy it into the file.
        try {
            // Prepare our resource and return object
            BbResource res = buildResource("User Message State", BbResource.Type.X_Bb_UserMessageState);
            BbPackageEntry entry = new BbPackageEntry(_packageDir, list, res);
            
            // Build XML
            UserMsgStateXmlPersister persister =
                (UserMsgStateXmlPersister)_bbPm.getPersister("UserMsgStateXmlPersister", XmlContainer.BB6X_APPVERSION);
            // This document is not appended to or copied into the file here; it is only passed to
            // the persister along with the stream writer.
            Document doc = XmlUtil.buildDocument();
            // Opens the handler's file directly; copyDocumentInto is not used for this resource.
            OutputStream out = new FileOutputStream(entry.getDataFileHandler().getFile());
            // Starts the XML document on the stream; the list has to be written between this call
            // and streamWriteEndDoc.
            XMLStreamWriter writer = XmlStreamWriteUtil.streamWriteStartDoc(out);
            try {
                persister.persistStreamWriteList(list, doc, writer);
                // The document end is written only when the list was written without error. On
                // failure the finally still runs, the partly written file remains, and the
                // exception reaches the outer catch.
                XmlStreamWriteUtil.streamWriteEndDoc(out, writer);
            } finally {
                // Runs on success and on failure so the writer and the file stream are released
                // either way.
                XmlStreamWriteUtil.streamWriteCloseDoc(out, writer);
            }
            return entry;
        } catch (Exception e) {
            String str = CxUtil.getBundle().getString("bb6packagewriter.error.write.usermsgstate");
            throw new PackageException(str, e);
        }        
    }

    /**
     * @see blackboard.apps.cx.papi.PackageWriter#setContentHandlers(java.util.List)
     */
    @Override
    public PackageEntry setContentHandlers(List<ContentHandler> list) throws PackageException {
        // Content handler data for the whole list goes into one resource with a fixed title.
        try {
            // Prepare our resource and return object
            BbResource res = buildResource("Content Handler Data", BbResource.Type.X_Bb_ContentHandler);
            BbPackageEntry entry = new BbPackageEntry(_packageDir, list, res);
            
            // Build XML
            ContentHandlerXmlPersister persister =
                (ContentHandlerXmlPersister)_bbPm.getPersister("ContentHandlerXmlPersister", XmlContainer.BB6X_APPVERSION);
            Document doc = XmlUtil.buildDocument();
            doc.appendChild(persister.persistList(list, doc));
            entry.getDataFileHandler().copyDocumentInto(doc);

            return entry;
        } catch (Exception e) {
            String str = CxUtil.getBundle().getString("bb6packagewriter.error.write.contenthandler");
            throw new PackageException(str, e);
        }        
    }

    /**
     * @see blackboard.apps.cx.papi.PackageWriter#setProxyTools(java.util.Set)
     */
    @Override
    public PackageEntry setProxyTools(Set<ProxyTool> set) throws PackageException {
        // Takes a Set, not a List, and writes it as one resource.
        try {
            // Prepare our resource and return object
            BbResource res = buildResource("ProxyTool Instance Data", BbResource.Type.X_Bb_ProxyToolInstance);
            BbPackageEntry entry = new BbPackageEntry(_packageDir, set, res);
            
            // Build XML
            Document doc = XmlUtil.buildDocument();
            // No persister from _bbPm is involved; the proxy tool DAO builds the element itself
            // from the set and the document.
            doc.appendChild(ProxyToolDAO.get().saveAsXML(set, doc));
            entry.getDataFileHandler().copyDocumentInto(doc);

            return entry;
        } catch (Exception e) {
            String str = CxUtil.getBundle().getString("bb6packagewriter.error.write.proxytoolinstance");
            throw new PackageException(str, e);
        }        
    }

    /**
     * @see blackboard.apps.cx.papi.PackageWriter#setCollabSessions(java.util.List)
     */
    @Override
    public PackageEntry setCollabSessions(List<CollabSession> list) throws PackageException {
        // All collaboration sessions share one resource and one data file.
        try {
            // Prepare our resource and return object
            BbResource res = buildResource("Collaboration Sessions", BbResource.Type.X_Bb_CollabSession);
            BbPackageEntry entry = new BbPackageEntry(_packageDir, list, res);
            
            // Build XML
            CollabSessionXmlPersister persister =
                (CollabSessionXmlPersister)_bbPm.getPersister("CollabSessionXmlPersister", XmlContainer.BB6X_APPVERSION);
            Document doc = XmlUtil.buildDocument();
            doc.appendChild(persister.persistList(list, doc));
            entry.getDataFileHandler().copyDocumentInto(doc);

            return entry;
        } catch (Exception e) {
            String str = CxUtil.getBundle().getString("bb6packagewriter.error.write.collab.session");
            throw new PackageException(str, e);
        }        
    }

    /**
     * @see blackboard.apps.cx.papi.PackageWriter#setConferences(java.util.List)
     */
    @Override
    public PackageEntry setConferences(List<Conference> list) throws PackageException {
        // All conferences in the list go into one resource titled Conferences.
        try {
            // Prepare our resource and return object
            BbResource res = buildResource("Conferences", BbResource.Type.X_Bb_Conference);
            BbPackageEntry entry = new BbPackageEntry(_packageDir, list, res);
            
            // Build XML
            ConferenceXmlPersister persister =
                (ConferenceXmlPersister)_bbPm.getPersister("ConferenceXmlPersister", XmlContainer.BB6X_APPVERSION);
            Document doc = XmlUtil.buildDocument();
            doc.appendChild(persister.persistList(list, doc));
            entry.getDataFileHandler().copyDocumentInto(doc);
            
            return entry;
        } catch (Exception e) {
            String str = CxUtil.getBundle().getString("bb6packagewriter.error.write.conference");
            throw new PackageException(str, e);
        }        
    }

    /**
     * @see blackboard.apps.cx.papi.PackageWriter#setContentStatuses(java.util.List)
     */
    @Override
    public PackageEntry setContentStatuses(List<ContentStatus> list) throws PackageException {
        // Content statuses are stored under the title Content Review Status, with the review
        // status resource type.
        try {
            // Prepare our resource and return object
            BbResource res = buildResource("Content Review Status", BbResource.Type.X_Bb_ReviewStatus);
            BbPackageEntry entry = new BbPackageEntry(_packageDir, list, res);
            
            // Build XML
            ContentStatusXmlPersister persister =
                (ContentStatusXmlPersister)_bbPm.getPersister("ContentStatusXmlPersister", XmlContainer.BB6X_APPVERSION);
            Document doc = XmlUtil.buildDocument();
            doc.appendChild(persister.persistList(list, doc));
            entry.getDataFileHandler().copyDocumentInto(doc);
            
            return entry;
        } catch (Exception e) {
            String str = CxUtil.getBundle().getString("bb6packagewriter.error.write.content.status");
            throw new PackageException(str, e);
        }        
    }

    /**
     * @see blackboard.apps.cx.papi.PackageWriter#setCourse(blackboard.data.course.Course)
     */
    @Override
    public PackageEntry setCourse(Course obj) throws PackageException {
        // The course's own title names the resource, and the type marks it as the course settings
        // record.
        try {
            // Prepare our resource and return object
            BbResource res = buildResource(obj.getTitle(), BbResource.Type.X_Bb_CourseSetting);
            BbPackageEntry entry = new BbPackageEntry(_packageDir, obj, res);
            
            // Build XML
            CourseXmlPersister persister =
                (CourseXmlPersister)_bbPm.getPersister("CourseXmlPersister", XmlContainer.BB6X_APPVERSION);
            Document doc = XmlUtil.buildDocument();
            doc.appendChild(persister.persist(obj, doc));
            entry.getDataFileHandler().copyDocumentInto(doc);

            return entry;
        } catch (Exception e) {
            String str = CxUtil.getBundle().getString("bb6packagewriter.error.write.course");
            throw new PackageException(str, e);
        }        
    }

    /**
     * @see blackboard.apps.cx.papi.PackageWriter#setCourseApplicationSettings(java.util.List)
     */
    @Override
    public PackageEntry setCourseApplicationSettings(List<CourseNavigationApplication> list) throws PackageException {
        // Course navigation application settings for the whole list share one resource.
        try {
            // Prepare our resource and return object
            BbResource res = buildResource("Course Application Settings", BbResource.Type.X_Bb_CourseAppSetting);
            BbPackageEntry entry = new BbPackageEntry(_packageDir, list, res);
            
            // Build XML
            CourseNavigationApplicationXmlPersister persister =
                (CourseNavigationApplicationXmlPersister)_bbPm.getPersister("CourseNavigationApplicationXmlPersister", XmlContainer.BB6X_APPVERSION);
            Document doc = XmlUtil.buildDocument();
            doc.appendChild(persister.persistList(list, doc));
            entry.getDataFileHandler().copyDocumentInto(doc);

            return entry;
        } catch (Exception e) {
            String str = CxUtil.getBundle().getString("bb6packagewriter.error.write.app.settings");
            throw new PackageException(str, e);
        }        
    }

    /**
     * @see blackboard.apps.cx.papi.PackageWriter#setCourseMemberships(java.util.List)
     */
    @Override
    public PackageEntry setCourseMemberships(List<CourseMembership> list) throws PackageException {
        // Every course membership in the list is written into one resource titled Course
        // Memberships.
        try {
            // Prepare our resource and return object
            BbResource res = buildResource("Course Memberships", BbResource.Type.X_Bb_CourseMembership);
            BbPackageEntry entry = new BbPackageEntry(_packageDir, list, res);
            
            // Build XML
            CourseMembershipXmlPersister persister =
                (CourseMembershipXmlPersister)_bbPm.getPersister("CourseMembershipXmlPersister", XmlContainer.BB6X_APPVERSION);
            Document doc = XmlUtil.buildDocument();
            doc.appendChild(persister.persistList(list, doc));
            entry.getDataFileHandler().copyDocumentInto(doc);

            return entry;
        } catch (Exception e) {
            String str = CxUtil.getBundle().getString("bb6packagewriter.error.write.course.membership");
            throw new PackageException(str, e);
        }        
    }

    /**
     * @see blackboard.apps.cx.papi.PackageWriter#setCourseUploads(java.util.List)
     */
    @Override
    public PackageEntry setCourseUploads(List<CourseUpload> list) throws PackageException {
        // Course uploads are written as one list resource.
        try {
            // Prepare our resource and return object
            BbResource res = buildResource("Course Uploads", BbResource.Type.X_Bb_CourseUpload);
            BbPackageEntry entry = new BbPackageEntry(_packageDir, list, res);
            
            // Build XML
            CourseUploadXmlPersister persister =
                (CourseUploadXmlPersister)_bbPm.getPersister("CourseUploadXmlPersister", XmlContainer.BB6X_APPVERSION);
            Document doc = XmlUtil.buildDocument();
            doc.appendChild(persister.persistList(list, doc));
            entry.getDataFileHandler().copyDocumentInto(doc);

            return entry;
        } catch (Exception e) {
            String str = CxUtil.getBundle().getString("bb6packagewriter.error.write.course.upload");
            throw new PackageException(str, e);
        }        
    }

    /**
     * @see blackboard.apps.cx.papi.PackageWriter#setCourseNavigationSettings(java.util.List)
     */
    @Override
    public PackageEntry setCourseNavigationSettings(List<CourseNavigationItem> list) throws PackageException {
        // Course navigation items for the whole list are written as one resource under the
        // navigation settings type.
        try {
            // Prepare our resource and return object
            BbResource res = buildResource("Course Navigation Settings", BbResource.Type.X_Bb_CourseNavSetting);
            BbPackageEntry entry = new BbPackageEntry(_packageDir, list, res);
            
            // Build XML
            CourseNavigationItemXmlPersister persister =
                (CourseNavigationItemXmlPersister)_bbPm.getPersister("CourseNavigationItemXmlPersister", XmlContainer.BB6X_APPVERSION);
            Document doc = XmlUtil.buildDocument();
            doc.appendChild(persister.persistList(list, doc));
            entry.getDataFileHandler().copyDocumentInto(doc);
            
            return entry;
        } catch (Exception e) {
            String str = CxUtil.getBundle().getString("bb6packagewriter.error.write.nav.settings");
            throw new PackageException(str, e);
        }        
    }

    /**
     * @see blackboard.apps.cx.papi.PackageWriter#setGradebook(blackboard.platform.gradebook2.integration.Gradebook)
     */
    @Override
    public PackageEntry setGradebook(Gradebook obj) throws PackageException {
        // The gradebook resource has a fixed title.
        try {
            // Prepare our resource and return object
            BbResource res = buildResource("Gradebook", BbResource.Type.X_Bb_Gradebook);
            BbPackageEntry entry = new BbPackageEntry(_packageDir, obj, res);
            
            // Build XML
            GradebookXmlPersister persister = new GradebookXmlPersister();
            persister.init(_bbPm, XmlContainer.BB6X_APPVERSION);
            // User data is included only for the ARCHIVE operation; any other operation writes the
            // gradebook without it.
            boolean includeUserData = (_cxControl.getCxConfig().getOperation() == CxConfig.Operation.ARCHIVE);
            Document doc = XmlUtil.buildDocument();
            // Grade history is a separate configuration switch, passed on its own beside the
            // user-data flag.
            doc.appendChild(persister.persist(obj, doc, includeUserData, _cxControl.getCxConfig().isIncludeGradeHistoryInArchive()));
            
            // Free memory
            obj.clearMemory();

            // clearMemory ran after the element was built and before this copy, so the DOM already
            // holds the data that is written.
            entry.getDataFileHandler().copyDocumentInto(doc);

            return null;
        } catch (Exception e) {
            String str = CxUtil.getBundle().getString("bb6packagewriter.error.write.gradebook");
            throw new PackageException(str, e);
        }        
    }

    @Override
    public PackageEntry setLearnRubrics(List<Rubric> lstRubrics) throws PackageException {
        try {
            // A fixed title and a shared persister instance obtained through getInstance, not
            // through _bbPm.
            BbResource res = buildResource("LearnRubrics", BbResource.Type.X_Bb_LearnRubrics);
            BbPackageEntry entry = new BbPackageEntry(_packageDir, lstRubrics, res);

            Document doc = XmlUtil.buildDocument();
            // No element is appended here: whatever persistLearnRubrics places into doc is exactly
            // what the copy below writes.
            RubricDefinitionXmlPersister.Default.getInstance().persistLearnRubrics(lstRubrics, doc);

            entry.getDataFileHandler().copyDocumentInto(doc);

            return null;
        } catch (Exception e) {
            String str = CxUtil.getBundle().getString("bb6packagewriter.error.write.learnrubrics");
            throw new PackageException(str, e);
        }
    }

    @Override
    public PackageEntry setCourseRubricAssociation(List<CourseRubricAssociation> lstCRAssociation) {
        // This method declares no checked exceptions in its signature; its failures are wrapped in
        // PackageException like the others.
        try {
            // Prepare our resource and return object
            BbResource res = buildResource("CourseRubricAssociation", BbResource.Type.X_Bb_CrsRubAssociation);
            BbPackageEntry entry = new BbPackageEntry(_packageDir, lstCRAssociation, res);

            // Build XML
            Document doc = XmlUtil.buildDocument();
            // As with the rubrics, the shared persister is given the document directly and no
            // returned element is appended here.
            CourseRubricAssociationXmlPersister.Default.getInstance().persist(lstCRAssociation, doc);
            entry.getDataFileHandler().copyDocumentInto(doc);

            return null;
        } catch (Exception e) {
            String str = CxUtil.getBundle().getString("bb6packagewriter.error.write.learnrubrics");
            throw new PackageException(str, e);
        }
    }

    /**
     * @see blackboard.apps.cx.papi.PackageWriter#setGroupMemberships(java.util.List)
     */
    @Override
    public PackageEntry setGroupMemberships(List<GroupMembership> list) throws PackageException {
        // Group memberships for the whole list go into one resource.
        try {
            // Prepare our resource and return object
            BbResource res = buildResource("Group Memberships", BbResource.Type.X_Bb_GroupMembership);
            BbPackageEntry entry = new BbPackageEntry(_packageDir, list, res);
            
            // Build XML
            GroupMembershipXmlPersister persister =
                (GroupMembershipXmlPersister)_bbPm.getPersister("GroupMembershipXmlPersister", XmlContainer.BB6X_APPVERSION);
            Document doc = XmlUtil.buildDocument();
            doc.appendChild(persister.persistList(list, doc));
            entry.getDataFileHandler().copyDocumentInto(doc);

            return entry;
        } catch (Exception e) {
            String str = CxUtil.getBundle().getString("bb6packagewriter.error.write.group.membership");
            throw new PackageException(str, e);
        }        
    }

    /**
     * @see blackboard.apps.cx.papi.PackageWriter#setGroups(java.util.List)
     */
    @Override
    public PackageEntry setGroups(List<Group> list) throws PackageException {
        // Every group in the list is written into one resource titled Groups.
        try {
            // Prepare our resource and return object
            BbResource res = buildResource("Groups", BbResource.Type.X_Bb_Group);
            BbPackageEntry entry = new BbPackageEntry(_packageDir, list, res);
            
            // Build XML
            GroupXmlPersister persister =
                (GroupXmlPersister)_bbPm.getPersister("GroupXmlPersister", XmlContainer.BB6X_APPVERSION);
            Document doc = XmlUtil.buildDocument();
            doc.appendChild(persister.persistList(list, doc));
            entry.getDataFileHandler().copyDocumentInto(doc);

            return entry;
        } catch (Exception e) {
            String str = CxUtil.getBundle().getString("bb6packagewriter.error.write.group");
            throw new PackageException(str, e);
        }        
    }

    /**
     * @see blackboard.apps.cx.papi.PackageWriter#setGroupUploads(java.util.List)
     */
    @Override
    public PackageEntry setGroupUploads(List<GroupUpload> list) throws PackageException {
        // Group uploads share one resource and data file.
        try {
            // Prepare our resource and return object
            BbResource res = buildResource("Group Uploads", BbResource.Type.X_Bb_GroupUpload);
            BbPackageEntry entry = new BbPackageEntry(_packageDir, list, res);
            
            // Build XML
            GroupUploadXmlPersister persister =
                (GroupUploadXmlPersister)_bbPm.getPersister("GroupUploadXmlPersister", XmlContainer.BB6X_APPVERSION);
            Document doc = XmlUtil.buildDocument();
            doc.appendChild(persister.persistList(list, doc));
            entry.getDataFileHandler().copyDocumentInto(doc);

            return entry;
        } catch (Exception e) {
            String str = CxUtil.getBundle().getString("bb6packagewriter.error.write.group.upload");
            throw new PackageException(str, e);
        }        
    }

    /**
     * @see blackboard.apps.cx.papi.PackageWriter#setAvailGroupTools(java.util.List)
     */
    @Override
    public PackageEntry setAvailGroupTools(List<AvailableGroupTool> list) throws PackageException {
        // The tools available to groups are written as one list resource.
        try {
            // Prepare our resource and return object
            BbResource res = buildResource("Available Group Tools", BbResource.Type.X_Bb_AvailGroupTool);
            BbPackageEntry entry = new BbPackageEntry(_packageDir, list, res);
            
            // Build XML
            AvailableGroupToolXmlPersister persister =
                (AvailableGroupToolXmlPersister)_bbPm.getPersister("AvailableGroupToolXmlPersister", XmlContainer.BB6X_APPVERSION);
            Document doc = XmlUtil.buildDocument();
            doc.appendChild(persister.persistList(list, doc));
            entry.getDataFileHandler().copyDocumentInto(doc);

            return entry;
        } catch (Exception e) {
            String str = CxUtil.getBundle().getString("bb6packagewriter.error.write.group.availtool");
            throw new PackageException(str, e);
        }        
    }

    /**
     * @see blackboard.apps.cx.papi.PackageWriter#setNotificationStatus(java.util.List)
     */
    @Override
    public PackageEntry setNotificationStatus(List<CourseMembershipRuleStatus> list) throws PackageException {
        // The notification status records are written by the course membership rule status
        // persister into one resource titled Notification Status.
        try {
            // Prepare our resource and return object
            BbResource res = buildResource("Notification Status", BbResource.Type.X_Bb_NotificationStatus);
            BbPackageEntry entry = new BbPackageEntry(_packageDir, list, res);
            
            // Build XML
            CourseMembershipRuleStatusXmlPersister persister =
                (CourseMembershipRuleStatusXmlPersister)_bbPm.getPersister("CourseMembershipRuleStatusXmlPersister", XmlContainer.BB6X_APPVERSION);
            Document doc = XmlUtil.buildDocument();
            doc.appendChild(persister.persistList(list, doc));
            entry.getDataFileHandler().copyDocumentInto(doc);

            return entry;
        } catch (Exception e) {
            String str = CxUtil.getBundle().getString("bb6packagewriter.error.write.notification.status");
            throw new PackageException(str, e);
        }        
    }

    /**
     * @see blackboard.apps.cx.papi.PackageWriter#setNotificationRules(java.util.List)
     */
    @Override
    public PackageEntry setNotificationRules(List<NotificationRule> list) throws PackageException {
        // Notification rules for the list share one resource.
        try {
            // Prepare our resource and return object
            BbResource res = buildResource("Notification Rules", BbResource.Type.X_Bb_NotificationRule);
            BbPackageEntry entry = new BbPackageEntry(_packageDir, list, res);
            
            // Build XML
            NotificationRuleXmlPersister persister =
                (NotificationRuleXmlPersister)_bbPm.getPersister("NotificationRuleXmlPersister", XmlContainer.BB6X_APPVERSION);
            Document doc = XmlUtil.buildDocument();
            doc.appendChild(persister.persistList(list, doc));
            entry.getDataFileHandler().copyDocumentInto(doc);

            return entry;
        } catch (Exception e) {
            String str = CxUtil.getBundle().getString("bb6packagewriter.error.write.notification");
            throw new PackageException(str, e);
        }        
    }

    /**
     * @see blackboard.apps.cx.papi.PackageWriter#setTaskProgress(java.util.List)
     */
    @Override
    public PackageEntry setTaskProgress(List<TaskProgress> list) throws PackageException {
        // Progress records for all tasks go into one resource titled Task Progress.
        try {
            // Prepare our resource and return object
            BbResource res = buildResource("Task Progress", BbResource.Type.X_Bb_TaskProgress);
            BbPackageEntry entry = new BbPackageEntry(_packageDir, list, res);
            
            // Build XML
            TaskProgressXmlPersister persister =
                (TaskProgressXmlPersister)_bbPm.getPersister("TaskProgressXmlPersister", XmlContainer.BB6X_APPVERSION);
            Document doc = XmlUtil.buildDocument();
            doc.appendChild(persister.persistList(list, doc));
            entry.getDataFileHandler().copyDocumentInto(doc);

            return entry;
        } catch (Exception e) {
            String str = CxUtil.getBundle().getString("bb6packagewriter.error.write.task.progress");
            throw new PackageException(str, e);
        }        
    }

    /**
     * @see blackboard.apps.cx.papi.PackageWriter#setTrackingEvents(java.util.List)
     */
    @Override
    public PackageEntry setTrackingEvents(List<TrackingEvent> list) throws PackageException {
        // The tracking events go into a resource titled Course Statistics and are written as text
        // through CxPersistUtil, not through an XML persister.
        try {
            // Prepare our resource and return object
            BbResource res = buildResource("Course Statistics", BbResource.Type.X_Bb_TrackingEvent);
            BbPackageEntry entry = new BbPackageEntry(_packageDir, list, res);

            // Write the tracking events as UTF-8 text
            BufferedWriter writer = null;
            try {
                FileOutputStream stream = new FileOutputStream(entry.getDataFileHandler().getFile());
                // UTF-8 is named explicitly, so the output does not depend on the platform default
                // encoding.
                writer = new BufferedWriter(new OutputStreamWriter(stream, "UTF-8") );
                CxPersistUtil.writeTrackingEventsToWriter(list, writer);
            } finally {
                if (writer != null) {
                    // Flushing before closing pushes buffered text into the file; closing the
                    // writer also closes the underlying stream.
                    writer.flush();
                    writer.close();
                }
            }
            
            return entry;
        } catch (Exception e) {
            String str = CxUtil.getBundle().getString("bb6packagewriter.error.write.tracking.event");
            throw new PackageException(str, e);
        }        
    }

    /**
     * @see blackboard.apps.cx.papi.PackageWriter#setUsers(java.util.List)
     */
    @Override
    public PackageEntry setUsers(List<User> list) throws PackageException {
        // All users in the list are written into one resource titled Users.
        try {
            // Prepare our resource and return object
            BbResource res = buildResource("Users", BbResource.Type.X_Bb_User);
            BbPackageEntry entry = new BbPackageEntry(_packageDir, list, res);
            
            // Build XML
            UserXmlPersister persister =
                (UserXmlPersister)_bbPm.getPersister("UserXmlPersister", XmlContainer.BB6X_APPVERSION);
            Document doc = XmlUtil.buildDocument();
            doc.appendChild(persister.persistList(list, doc));
            entry.getDataFileHandler().copyDocumentInto(doc);

            return entry;
        } catch (Exception e) {
            String str = CxUtil.getBundle().getString("bb6packagewriter.error.write.user");
            throw new PackageException(str, e);
        }        
    }

    /**
     * @see blackboard.apps.cx.papi.PackageWriter#setCourseModulePages(java.util.List)
     */
    @Override
    public PackageEntry setCourseModulePages(List<CourseModulePage> list) throws PackageException {
        try{
            // Prepare our resource and return object
            BbResource res = buildResource("Course Module Pages", BbResource.Type.X_Bb_CourseModulePages);
            BbPackageEntry entry = new BbPackageEntry(_packageDir, list, res);
            
            // Build XML
            CourseModulePageXmlPersister persister = new CourseModulePageXmlPersister();
            persister.init(_bbPm, XmlContainer.BB6X_APPVERSION);
            Document doc = XmlUtil.buildDocument();
            doc.appendChild(persister.persistList(list, doc));
            entry.getDataFileHandler().copyDocumentInto(doc);

            return entry;
        } catch (Exception e) {
            String str = CxUtil.getBundle().getString("bb6packagewriter.error.write.crsmodpages");
            throw new PackageException(str, e);
        }        
    }

    /**
     * @see blackboard.apps.cx.papi.PackageWriter#addGenericPackageEntry(java.lang.String, java.lang.String)
     */
    @Override
    public GenericPackageEntry addGenericPackageEntry(String title, String resourceType) throws PackageException {
        // Generic package entries don't get a Bb XML document written here, so our implementation is slightly
        // different than our other implementations
        
        // Prepare our resource and return object
        BbResource res = buildResource(title, resourceType);
        // No data file is written and nothing is caught here. The resource type string goes into
        // the manifest as given, with no enum conversion, and the caller receives an entry
        // wrapping the new resource.
        return new BbGenericPackageEntry(_packageDir, res);
    }

    /**
     * @see blackboard.apps.cx.papi.PackageWriter#addGlossaryFiles(java.io.File)
     */
    @Override
    public void addGlossaryFiles(File addFromDir) throws PackageException {
        try {
            // Add the glossary file if it exists
            File glossaryFile = new File(addFromDir, "glossary.properties"); 
            // A missing glossary is not an error; the method then does nothing.
            if (glossaryFile.exists()) {
                File glossaryToDir = new File(_packageDir, "glossary");
                File glossaryToFile = new File(glossaryToDir, glossaryFile.getName());
                // The file is copied to glossary/glossary.properties under the package directory,
                // keeping its name.
                FileUtil.copyFile(glossaryFile, glossaryToFile);
            }
        } catch (IOException ioe) {
            String str = CxUtil.getBundle().getString("bb6packagewriter.error.write.glossary");
            throw new PackageException(str, ioe);
        }
    }

    /**
     * @see blackboard.apps.cx.papi.PackageWriter#addMessagingFiles(java.io.File)
     */
    @Override
    public void addMessagingFiles(File addFromDir) throws PackageException {
        try {
            // Copy the entire messaging directory structure
            File messageDir = new File(_packageDir, "messaging");
            // The whole source tree is copied, and it is not checked for existence here as the PPG
            // source is.
            FileUtil.copyDirectory(addFromDir, messageDir);
        } catch (IOException ioe) {
            String str = CxUtil.getBundle().getString("bb6packagewriter.error.write.messages");
            throw new PackageException(str, ioe);
        }
    }

    /**
     * @see blackboard.apps.cx.papi.PackageWriter#addPpgFiles(java.io.File)
     */
    @Override
    public void addPpgFiles(File addFromDir) throws PackageException {
        try {
            // Copy local PPGs
            File ppgDir = new File(_packageDir, "ppg");
            // The local files are optional: if the source directory does not exist, only the
            // remote copy runs, and that copy runs every time for the configured course.
            if (FileUtil.exists(addFromDir) == true) {
                FileUtil.copyDirectory(addFromDir, ppgDir);
            }
            
            // Copy remote PPGs
            ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager().copyToLocalResources(
                    _cxControl.getCxConfig().getCourse(), "ppg", ppgDir);
            
        } catch (Exception ioe) {
            // Exception is caught, not only IOException, so any failure from the local or the
            // remote copy is wrapped with the same PPG message.
            String str = CxUtil.getBundle().getString("bb6packagewriter.error.write.ppg");
            throw new PackageException(str, ioe);
        }
    }

    /**
     * @see blackboard.apps.cx.papi.PackageWriter#setSubDocAssociations(blackboard.data.course.Course)
     */
    @Override
    public PackageEntry setSubDocAssociations(Course obj) throws PackageException {
        try {
            // Takes the whole course, not a list, and always registers the resource before
            // persisting.
            BbResource res = buildResource("Learning Standard Sub Document Associations", BbResource.Type.X_Bb_SubDocAssociation);
            BbPackageEntry entry = new BbPackageEntry(_packageDir, obj, res);
            
            // Build XML
            StandardSubDocumentAssociationXmlPersister persister =
                (StandardSubDocumentAssociationXmlPersister)_bbPm.getPersister("StandardSubDocumentAssociationXmlPersister", XmlContainer.BB6X_APPVERSION);
            Document doc = XmlUtil.buildDocument();
            doc.appendChild(persister.persist(obj, doc));
            entry.getDataFileHandler().copyDocumentInto(doc);

            return entry;
        } catch (Exception e) {
            String str = CxUtil.getBundle().getString("bb6packagewriter.error.write.subdocassociations");
            throw new PackageException(str, e);
        }        
   }

    /**
     * @see blackboard.apps.cx.papi.PackageWriter#setStandardAlignments(blackboard.data.course.Course)
     */
    @Override
    public PackageEntry setStandardAlignments(Course obj) throws PackageException {
        try {
            // Build XML
            StandardAlignmentXmlPersister persister =
                (StandardAlignmentXmlPersister)_bbPm.getPersister("StandardAlignmentXmlPersister", XmlContainer.BB6X_APPVERSION);
            Document doc = XmlUtil.buildDocument();
            // Persisting happens before any resource is created, so the manifest is only touched
            // once there is data to write.
            Element alignments = persister.persist(obj, doc);
            // A null element means there are no alignments. The method then returns null without
            // adding a resource, so callers must handle a null entry.
            if (alignments == null) {
                // No data to write
                return null;
            }
            doc.appendChild(alignments);
            
            // The resource is registered only now, with the alignment data already built.
            BbResource res = buildResource("Standard Alignments", BbResource.Type.X_Bb_StdsAlignments);
            BbPackageEntry entry = new BbPackageEntry(_packageDir, obj, res);

            // The document already holds the alignments element, so the copy writes it straight
            // into the new entry's data file.
            entry.getDataFileHandler().copyDocumentInto(doc);

            return entry;
        } catch (Exception e) {
            String str = CxUtil.getBundle().getString("bb6packagewriter.error.write.stdsalignments");
            throw new PackageException(str, e);
        }
    }
}
