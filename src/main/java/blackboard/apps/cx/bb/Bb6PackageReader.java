/*
 * Turns an unpacked course package into queues of resources, then turns one resource's XML data at
 * a time into objects. Construction reads the inherited manifest in two passes. First, standalone
 * resources are queued. Then each top-level item of the default organization is read as a course
 * TOC entry, and its subtree of content resources goes to staff information, to a content-item map
 * keyed by a generated Id, or to a content map keyed by a matched TOC label. Items with no
 * resource reference are handled as placeholders. loadObject maps a data stream and a resource
 * type string to the matching XML loader at the BB6X app version, and every failure comes out as a
 * PackageException.
 */
package blackboard.apps.cx.bb;

import blackboard.apps.cx.CxConfig;
import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.bb.manifest.BbResource;
import blackboard.apps.cx.bb.manifest.OrgPlaceHolder;
import blackboard.apps.cx.manifest.Item;
import blackboard.apps.cx.manifest.Manifest;
import blackboard.apps.cx.manifest.ManifestHelper;
import blackboard.apps.cx.manifest.Organization;
import blackboard.apps.cx.manifest.Resource;
import blackboard.apps.cx.papi.FileHandler;
import blackboard.apps.cx.papi.PackageException;
import blackboard.apps.cx.util.CxPersistUtil;
import blackboard.apps.cx.util.CxUtil;
import blackboard.collab.persist.CollabSessionXmlLoader;
import blackboard.data.navigation.CourseToc;
import blackboard.ls.ews.service.CourseMembershipRuleStatusXmlLoader;
import blackboard.ls.ews.service.NotificationRuleXmlLoader;
import blackboard.persist.Id;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.persist.XmlContainer;
import blackboard.persist.announcement.AnnouncementXmlLoader;
import blackboard.persist.assessment.AssessmentCreationSettingsXmlLoader;
import blackboard.persist.assessment.AssessmentXmlLoader;
import blackboard.persist.assessment.CourseAssessmentXmlLoader;
import blackboard.persist.calendar.CalendarEntryXmlLoader;
import blackboard.persist.category.CategoryXmlLoader;
import blackboard.persist.category.ItemCategoryXmlLoader;
import blackboard.persist.content.ContentStatusXmlLoader;
import blackboard.persist.content.ContentXmlLoader;
import blackboard.persist.content.CourseUploadXmlLoader;
import blackboard.persist.content.GroupUploadXmlLoader;
import blackboard.persist.content.LinkXmlLoader;
import blackboard.persist.content.StaffInfoXmlLoader;
import blackboard.persist.content.avlrule.AvailabilityRuleXmlLoader;
import blackboard.persist.course.AvailableGroupToolXmlLoader;
import blackboard.persist.course.CourseMembershipXmlLoader;
import blackboard.persist.course.CourseXmlLoader;
import blackboard.persist.course.GroupMembershipXmlLoader;
import blackboard.persist.course.GroupXmlLoader;
import blackboard.persist.discussionboard.ConferenceXmlLoader;
import blackboard.persist.discussionboard.ForumXmlLoader;
import blackboard.persist.discussionboard.UserForumSettingsXmlLoader;
import blackboard.persist.discussionboard.UserMsgStateXmlLoader;
import blackboard.persist.gradebook.ext.AttemptFileXmlLoader;
import blackboard.persist.navigation.CourseNavigationApplicationXmlLoader;
import blackboard.persist.navigation.CourseNavigationItemXmlLoader;
import blackboard.persist.navigation.CourseTocXmlLoader;
import blackboard.persist.rubric.CourseRubricAssociationXmlLoader;
import blackboard.persist.rubric.RubricDefinitionXmlLoader;
import blackboard.persist.task.TaskProgressXmlLoader;
import blackboard.persist.task.TaskXmlLoader;
import blackboard.persist.user.UserXmlLoader;
import blackboard.platform.blog.BlogXmlLoader;
import blackboard.platform.coursecontent.GroupAssignmentXmlLoader;
import blackboard.platform.gradebook2.integration.GradebookXmlLoader;
import blackboard.platform.gradebook2.integration.GroupAttemptFileXmlLoader;
import blackboard.platform.gradebook2.integration.GroupAttemptXmlLoader;
import blackboard.platform.learningstandard.persist.StandardAlignmentXmlLoader;
import blackboard.platform.learningstandard.persist.StandardSubDocumentAssociationXmlLoader;
import blackboard.platform.modulepage.integration.CourseModulePageXmlLoader;
import blackboard.platform.plugin.ContentHandlerXmlLoader;
import blackboard.platform.proxytool.dao.ProxyToolDAO;
import blackboard.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The manifest, persistence manager, package directory, control object and all queues and maps
 * filled here are inherited fields; this subclass only reads the manifest and adds to those
 * collections.
 */
public class Bb6PackageReader extends BbXPackageReader {
    public Bb6PackageReader(CxControl cxControl, File packageDir)
            throws PackageException {
        // Java requires the superclass constructor to run first, and the two init calls below rely
        // on inherited fields such as _manifest and _bbPm.
        super(cxControl, packageDir);

        // Build the contents queue based on metadata and manifest

        try {
            // The standalone pass runs before the TOC pass, and any exception from either pass
            // stops construction. That includes the RuntimeException thrown for an unknown
            // placeholder type.
            initStandaloneQueues();
            initTocAndContentQueues();
        } catch (Exception e) {
            // The catch replaces any failure with a localized message and keeps the original
            // exception as the cause, so a half-built reader is never returned.
            String str = CxUtil.getBundle().getString("bb6packagereader.error.reader.init");

            throw new PackageException(str, e);
        }
    }

    /**
     * Picks a loader from the resource type string and parses the whole stream with it. Some
     * branches call load, some loadList and one loadAll, so the runtime type of the result depends
     * on the branch. Callers must cast it to match the type they asked for. The stream is not
     * closed here.
     */
    @Override
    protected Object loadObject(InputStream inStream, String resType)
            throws PackageException {
        Object obj = null;
        Loader loader = null;
        // User data is requested only during a restore operation, and only the gradebook branch
        // receives this flag. Every other loader ignores the operation.
        boolean includeUserData =
            (_cxControl.getCxConfig().getOperation() == CxConfig.Operation.RESTORE);

        try {
            // If the lookup yields null for an unknown string, the enum switch throws a
            // NullPointerException. The catch below turns that into a PackageException rather than
            // a null result.
            BbResource.Type type = BbResource.Type.fromExternalString(resType);

            switch (type) {
                case X_Bb_Announcement:
                    loader = _bbPm.getLoader("AnnouncementXmlLoader",
                            XmlContainer.BB6X_APPVERSION);
                    obj = ((AnnouncementXmlLoader) loader).load(inStream);

                    break;

                // Attempt files are read as a list from a single file, unlike announcements, which
                // use the single-object load call.
                case X_Bb_AttemptFiles:
                    loader = _bbPm.getLoader("AttemptFileXmlLoader",
                            XmlContainer.BB6X_APPVERSION);
                    obj = ((AttemptFileXmlLoader) loader).loadList(inStream);

                    break;

                case X_Bb_Calendar:
                    loader = _bbPm.getLoader("CalendarEntryXmlLoader",
                            XmlContainer.BB6X_APPVERSION);
                    obj = ((CalendarEntryXmlLoader) loader).load(inStream);

                    break;

                case X_Bb_CollabSession:
                    loader = _bbPm.getLoader("CollabSessionXmlLoader",
                            XmlContainer.BB6X_APPVERSION);
                    obj = ((CollabSessionXmlLoader) loader).loadList(inStream);

                    break;

                case X_Bb_Conference:
                    loader = _bbPm.getLoader("ConferenceXmlLoader",
                            XmlContainer.BB6X_APPVERSION);
                    obj = ((ConferenceXmlLoader) loader).loadList(inStream);

                    break;

                case X_Bb_CourseAppSetting:
                    loader = _bbPm.getLoader("CourseNavigationApplicationXmlLoader",
                            XmlContainer.BB6X_APPVERSION);
                    obj = ((CourseNavigationApplicationXmlLoader) loader).loadList(inStream);

                    break;

                case X_Bb_CourseAssessment:
                    loader = _bbPm.getLoader("CourseAssessmentXmlLoader",
                            XmlContainer.BB6X_APPVERSION);
                    obj = ((CourseAssessmentXmlLoader) loader).load(inStream);

                    break;

                case X_Bb_Category:
                    loader = _bbPm.getLoader("CategoryXmlLoader",
                            XmlContainer.BB6X_APPVERSION);
                    obj = ((CategoryXmlLoader) loader).loadList(inStream);

                    break;

                case X_Bb_ItemCategory:
                    loader = _bbPm.getLoader("ItemCategoryXmlLoader",
                            XmlContainer.BB6X_APPVERSION);
                    obj = ((ItemCategoryXmlLoader) loader).loadList(inStream);

                    break;

                case X_Bb_CourseAsmtSettings:
                    loader = _bbPm.getLoader("AssessmentCreationSettingsXmlLoader",
                            XmlContainer.BB6X_APPVERSION);
                    obj = ((AssessmentCreationSettingsXmlLoader) loader).loadList(inStream);

                    break;

                case X_Bb_CourseNavSetting:
                    loader = _bbPm.getLoader("CourseNavigationItemXmlLoader",
                            XmlContainer.BB6X_APPVERSION);
                    obj = ((CourseNavigationItemXmlLoader) loader).loadList(inStream);

                    break;

                case X_Bb_CourseSetting:
                    loader = _bbPm.getLoader("CourseXmlLoader",
                            XmlContainer.BB6X_APPVERSION);
                    obj = ((CourseXmlLoader) loader).load(inStream);

                    break;

                case X_Bb_CourseMembership:
                    loader = _bbPm.getLoader("CourseMembershipXmlLoader",
                            XmlContainer.BB6X_APPVERSION);
                    obj = ((CourseMembershipXmlLoader) loader).loadList(inStream);

                    break;

                case X_Bb_CourseUpload:
                    loader = _bbPm.getLoader("CourseUploadXmlLoader",
                            XmlContainer.BB6X_APPVERSION);
                    obj = ((CourseUploadXmlLoader) loader).loadList(inStream);

                    break;

                case X_Bb_DiscussionBoard:
                    loader = _bbPm.getLoader("ForumXmlLoader",
                            XmlContainer.BB6X_APPVERSION);
                    obj = ((ForumXmlLoader) loader).load(inStream);

                    break;

                case X_Bb_UserForumSettings:
                    loader = _bbPm.getLoader("UserForumSettingsXmlLoader",
                            XmlContainer.BB6X_APPVERSION);
                    obj = ((UserForumSettingsXmlLoader) loader).loadList(inStream);

                    break;

                case X_Bb_UserMessageState:
                    loader = _bbPm.getLoader("UserMsgStateXmlLoader",
                            XmlContainer.BB6X_APPVERSION);
                    obj = ((UserMsgStateXmlLoader) loader).loadList(inStream);

                    break;

                case X_Bb_ContentHandler:
                    loader = _bbPm.getLoader("ContentHandlerXmlLoader",
                            XmlContainer.BB6X_APPVERSION);
                    obj = ((ContentHandlerXmlLoader) loader).loadList(inStream);

                    break;

                case X_Bb_Document:
                    loader = _bbPm.getLoader("ContentXmlLoader",
                            XmlContainer.BB6X_APPVERSION);
                    obj = ((ContentXmlLoader) loader).load(inStream);

                    break;

                case X_Bb_LearnRubrics:
                    loader = _bbPm.getLoader("RubricDefinitionXmlLoader",
                            XmlContainer.BB6X_APPVERSION);
                    // Rubric definitions use loadAll, the only branch that calls this method.
                    obj = ((RubricDefinitionXmlLoader) loader).loadAll(inStream);

                    break;

                case X_Bb_CrsRubAssociation:
                    loader = _bbPm.getLoader("CourseRubricAssociationXmlLoader",
                            XmlContainer.BB6X_APPVERSION);
                    obj = ((CourseRubricAssociationXmlLoader) loader).load(inStream);

                    break;

                case X_Bb_Gradebook:
                    // The gradebook loader is created and initialised directly rather than fetched
                    // by name from _bbPm, because it needs the extra includeUserData argument on
                    // load.
                    loader = new GradebookXmlLoader();
                    loader.init(_bbPm, XmlContainer.BB6X_APPVERSION);
                    obj = ((GradebookXmlLoader) loader).load(inStream, includeUserData);

                    break;

                case X_Bb_Group:
                    loader = _bbPm.getLoader("GroupXmlLoader",
                            XmlContainer.BB6X_APPVERSION);
                    obj = ((GroupXmlLoader) loader).loadList(inStream);

                    break;

                case X_Bb_GroupMembership:
                    loader = _bbPm.getLoader("GroupMembershipXmlLoader",
                            XmlContainer.BB6X_APPVERSION);
                    obj = ((GroupMembershipXmlLoader) loader).loadList(inStream);

                    break;

                case X_Bb_GroupUpload:
                    loader = _bbPm.getLoader("GroupUploadXmlLoader",
                            XmlContainer.BB6X_APPVERSION);
                    obj = ((GroupUploadXmlLoader) loader).loadList(inStream);

                    break;

                case X_Bb_AvailGroupTool:
                    loader = _bbPm.getLoader("AvailableGroupToolXmlLoader",
                            XmlContainer.BB6X_APPVERSION);
                    obj = ((AvailableGroupToolXmlLoader) loader).loadList(inStream);

                    break;

                case X_Bb_Link:
                    loader = _bbPm.getLoader("LinkXmlLoader",
                            XmlContainer.BB6X_APPVERSION);
                    obj = ((LinkXmlLoader) loader).load(inStream);

                    break;

                case X_Bb_NotificationRule:
                    loader = _bbPm.getLoader("NotificationRuleXmlLoader",
                            XmlContainer.BB6X_APPVERSION);
                    obj = ((NotificationRuleXmlLoader) loader).loadList(inStream);

                    break;

                case X_Bb_NotificationStatus:
                    loader = _bbPm.getLoader("CourseMembershipRuleStatusXmlLoader",
                            XmlContainer.BB6X_APPVERSION);
                    obj = ((CourseMembershipRuleStatusXmlLoader) loader).loadList(inStream);

                    break;

                case X_Bb_QtiAttempt:
                    // QTI attempts produce a plain non-null marker object and the stream is never
                    // read. This differs from the default branch, which returns null.
                    obj = new Object();

                    break;

                case X_Bb_QtiPool:
                // Pools, surveys and tests are parsed by the same assessment loader, so the
                // resource type string is not passed to it and cannot tell them apart.
                case X_Bb_QtiSurvey:
                case X_Bb_QtiTest:
                    loader = _bbPm.getLoader("AssessmentXmlLoader",
                            XmlContainer.BB6X_APPVERSION);
                    obj = ((AssessmentXmlLoader) loader).load(inStream);

                    break;

                case X_Bb_StaffInfo:
                    loader = _bbPm.getLoader("StaffInfoXmlLoader",
                            XmlContainer.BB6X_APPVERSION);
                    obj = ((StaffInfoXmlLoader) loader).load(inStream);

                    break;

                case X_Bb_Task:
                    loader = _bbPm.getLoader("TaskXmlLoader",
                    						 XmlContainer.BB6X_APPVERSION);
                    obj = ((TaskXmlLoader) loader).load(inStream);

                    break;

                case X_Bb_Blog:
                    loader = _bbPm.getLoader("BlogXmlLoader",
                    						 XmlContainer.BB6X_APPVERSION);
                    obj = ((BlogXmlLoader) loader).load(inStream);

                    break;

                case X_Bb_TaskProgress:
                    loader = _bbPm.getLoader("TaskProgressXmlLoader",
                    						 XmlContainer.BB6X_APPVERSION);
                    obj = ((TaskProgressXmlLoader) loader).loadList(inStream);

                    break;

                case X_Bb_TrackingEvent:
                    // Tracking events are decoded explicitly as UTF-8 rather than in the
                    // platform's default charset, then parsed against the persistence manager's
                    // container.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, "UTF-8"));
                    obj = CxPersistUtil.readTrackingEventsFromReader(reader, _bbPm.getContainer());
                    break;
                case X_Bb_User:
                    loader = _bbPm.getLoader("UserXmlLoader",
                    						 XmlContainer.BB6X_APPVERSION);
                    obj = ((UserXmlLoader) loader).loadList(inStream);

                    break;

                case X_Bb_ReviewStatus:
                    loader = _bbPm.getLoader("ContentStatusXmlLoader",
                    						XmlContainer.BB6X_APPVERSION);
                    obj = ((ContentStatusXmlLoader) loader).loadList(inStream);

                    break;

                case X_Bb_AvailabilityRule:
                    loader = _bbPm.getLoader("AvailabilityRuleXmlLoader",
                    						XmlContainer.BB6X_APPVERSION);
                    obj = ((AvailabilityRuleXmlLoader) loader).load(inStream);

                    break;

                case X_Bb_CourseModulePages:
                    // Module pages, like the gradebook, use a directly constructed loader that
                    // must be initialised with the persistence manager and app version before load
                    // is called.
                    loader = new CourseModulePageXmlLoader();
                    loader.init(_bbPm, XmlContainer.BB6X_APPVERSION);
                    obj = ((CourseModulePageXmlLoader) loader).load(inStream);

                    break;

                case X_Bb_GroupContent:
                    loader = _bbPm.getLoader("GroupAssignmentXmlLoader",
                    						XmlContainer.BB6X_APPVERSION);
                    obj = ((GroupAssignmentXmlLoader) loader).loadList(inStream);

                    break;

                case X_Bb_GroupAttempt:
                    loader = _bbPm.getLoader("GroupAttemptXmlLoader",
                    						XmlContainer.BB6X_APPVERSION);
                    obj = ((GroupAttemptXmlLoader) loader).loadList(inStream);

                    break;

                case X_Bb_GroupAttemptFiles:
                    loader = _bbPm.getLoader("GroupAttemptFileXmlLoader",
                    						XmlContainer.BB6X_APPVERSION);
        			obj = ((GroupAttemptFileXmlLoader) loader).loadList(inStream);

                    break;

                case X_Bb_SubDocAssociation:
                    loader = _bbPm.getLoader("StandardSubDocumentAssociationXmlLoader",
                    						XmlContainer.BB6X_APPVERSION);
        			obj = ((StandardSubDocumentAssociationXmlLoader) loader).load(inStream);

                    break;

                case X_Bb_StdsAlignments:
                    loader = _bbPm.getLoader("StandardAlignmentXmlLoader",
                    						XmlContainer.BB6X_APPVERSION);
        			obj = ((StandardAlignmentXmlLoader) loader).load(inStream);

                    break;

				case X_Bb_ProxyToolInstance:
					// Proxy tool instances are read through the DAO singleton instead of a named
					// XML loader, and no app version is passed.
					obj = ProxyToolDAO.get().loadListFromXMLStream(inStream);
					break;
					
                // Types not listed above, including any type that is valid but not handled here,
                // quietly yield null instead of an error.
                default:obj = null;
                	break;
            }

            return obj;
        }

        catch (Exception e) {
            // Loader lookup failures, cast mismatches, decoding errors and parse errors all land
            // here and are rethrown with the localized message and the original cause.
            String str = CxUtil.getBundle().getString("bb6packagereader.unable.load.object");

            throw new PackageException(str, e);
        }
    }

    /**
     * Hands each resource that the manifest helper reports as standalone to the inherited
     * addStandaloneResource, in the order the helper returns them.
     */
    private void initStandaloneQueues() {
        for (Resource resource : ManifestHelper.getStandaloneResources(
                    _manifest)) {
            addStandaloneResource(resource);
        }
    }

    /**
     * Walks only the top-level items of the default organization. Each referenced item's data file
     * is parsed as a CourseToc and recorded. For content, content-item and staff-info targets, the
     * item's descendants are also collected into the matching collection. Items without a
     * reference go to dealWithPlaceholder, and an item whose TOC file fails to load is logged and
     * skipped.
     */
    private void initTocAndContentQueues()
            throws PersistenceException {
        CourseToc courseToc = null;
        FileHandler fileHandler = null;
        CourseTocXmlLoader loader = (CourseTocXmlLoader) _bbPm.getLoader("CourseTocXmlLoader",
                XmlContainer.BB6X_APPVERSION);

        // With no default organization, no TOC entries or content lists are built, and the method
        // returns without error.
        Organization org = _manifest.getDefaultOrganization();

        if (org == null) {
            return;
        }

        for (Iterator i = org.getItems().iterator(); i.hasNext();) {
            Item item = (Item) i.next();

            // An empty identifierRef marks a placeholder item, which is never parsed as a TOC.
            if (StringUtil.isEmpty(item.getIdentifierRef())) {
            	dealWithPlaceholder(item);
                continue;
            }

            // The resource is looked up in the manifest that owns the item, not necessarily the
            // top-level _manifest.
            Manifest manifest = ManifestHelper.getParentManifest(item);
            BbResource res = new BbResource(manifest.getResource(
                        item.getIdentifierRef()));

            // Open the data file
            fileHandler = new FileHandler(_packageDir,
                                    res.getDataFileName());

            // Temporarily read the course TOC data from the XML file

            InputStream inStream = null;

            // A failed read logs the item title and skips to the next item. The finally block
            // still runs on that continue, so the stream is released either way.
            try {
                inStream = fileHandler.getInputStream();
               courseToc = loader.load(inStream);
               } catch (Exception e) {
                _cxControl.logError("bb6packagereader.toc.error",
                    item.getTitle());

                continue;
            } finally {
                // Errors while releasing the stream are swallowed so they cannot hide a successful
                // load or stop the loop.
                try {
                    if (fileHandler != null) {
                        fileHandler.releaseStream();
                    }
                } catch (Exception e) {
                }
            }

            // Every loaded TOC is recorded here, whatever its target. Only the three targets below
            // also get a content list.
            _listCourseToc.add(new ObjAndResource(courseToc, res));

            CourseToc.Target target = courseToc.getTargetType();

            // Other targets, such as tool links, contribute only their TOC entry and none of their
            // child items.
            if ((target == CourseToc.Target.CONTENT) ||
                    (target == CourseToc.Target.CONTENT_ITEM) ||
                    (target == CourseToc.Target.STAFF_INFO)) {
                List<XResourceWithParent> list = new ArrayList<XResourceWithParent>();

                // The TOC item itself is skipped inside buildContentList because its resource has
                // the course TOC type. Its direct children therefore get a null parent id.
                buildContentList(list, item, null);

                if (target == CourseToc.Target.STAFF_INFO) {
                    _listStaffInformation.addAll(list);
                } else if (target == CourseToc.Target.CONTENT_ITEM) {
                    // The map key is an Id generated from the TOC's data type and the manifest
                    // identifier of its resource. It is not the TOC's own stored id.
                    Id id = _cxControl.getXmlPm().generateId(courseToc.getId()
                                                             .getDataType(),
                            res.getResource().getIdentifier());
                    _contentItemByTocIdMap.put(id, list);
                } else {
                    // The stored label is first matched against the locale label templates, so
                    // TOCs whose labels match the same template share one list.
                    mergeContentTocList(CxUtil.matchLabelAgainstTemplate(courseToc.getPersistentLabel(),
                            _tocLabelLocaleMap), list);
                }
            }
        }
    }

    /**
     * Appends to an existing non-empty list for the label, or stores the given list as the label's
     * list. For example, a first call for label X with [a] stores that list object, and a later
     * call with [b, c] makes it [a, b, c]. An empty stored list is replaced outright rather than
     * appended to.
     */
    private void mergeContentTocList(String label, List<XResourceWithParent> list) {
        List<XResourceWithParent> baseList = _contentByTocLabelMap.get(label);
        if (baseList == null || baseList.isEmpty()) {
            _contentByTocLabelMap.put(label, list);
        } else{
            baseList.addAll(list);
        }	
    }
    
    /*
     * Actually it's a recursive implementation
     */
    private void buildContentList(List<XResourceWithParent> list, Item item, String parentId) {
        Resource resource = null;

        if (StringUtil.notEmpty(item.getIdentifierRef())) {
            Manifest manifest = ManifestHelper.getParentManifest(item);
            resource = manifest.getResource(item.getIdentifierRef());

            if(resource != null) {
                BbResource res = new BbResource(resource);
            	
            	// Course TOC resources are kept out of content lists, and nulling resource makes
            	// their children get a null parent id.
            	if(!BbResource.Type.X_Bb_CourseToc.matchesExternalString(res.getType())) {
	                list.add(new XResourceWithParent(res, parentId));
            	} else {
            		resource = null;
            	}
            }
        }

        for (Iterator j = item.getItems().iterator(); j.hasNext();) {
            // Children inherit this item's identifier as parent only when this item was added. A
            // missing reference, an unresolved reference or a TOC resource all pass null instead.
            buildContentList(list, (Item) j.next(), (resource == null) ? null : resource.getIdentifier());
        }
    }
    
	/**
	 * Routes an unreferenced top-level item by its placeholder type. Only the staff-information
	 * placeholder is handled, by collecting the resources beneath it.
	 */
	private void dealWithPlaceholder(Item item) {
		OrgPlaceHolder.Type type = OrgPlaceHolder.checkPlaceHolder(item);
		// An item that is not a recognized placeholder returns null here and is ignored, together
		// with all of its children.
		if (type != null) {
			switch (type) {
			case StaffInfo:
				List<XResourceWithParent> list = new ArrayList<XResourceWithParent>();
				buildContentList(list, item, null); //item itself will not be added
				_listStaffInformation.addAll(list);
				break;

			default:
				// Any other placeholder type aborts the whole TOC pass, and the constructor then
				// wraps the error in a PackageException.
				throw new RuntimeException("Unrecognized place holder type");
			}
		}
	}

}
