/*
 * Turns the parsed manifest of a version-5 package into queues that the base reader acts on later,
 * using the manifest, the per-type resource lists and the output lists held by the base class. The
 * constructor fills three of these in order: standalone resources, with users queued a further two
 * times as membership data; the course TOC, built from nine defaults and overridden by the first
 * course-settings file; and per-area content lists, found through the label map that the TOC step
 * fills. loadObject maps each resource type string to a version-5 XML loader and returns the
 * parsed object or list. getPpgFiles copies the files under a PPG marker path out of the package.
 */
package blackboard.apps.cx.bb;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.bb.manifest.BbResource;
import blackboard.apps.cx.manifest.Item;
import blackboard.apps.cx.manifest.Manifest;
import blackboard.apps.cx.manifest.ManifestHelper;
import blackboard.apps.cx.manifest.Organization;
import blackboard.apps.cx.manifest.Resource;
import blackboard.apps.cx.papi.FileHandler;
import blackboard.apps.cx.papi.PackageException;
import blackboard.apps.cx.util.CxUtil;
import blackboard.data.course.Course;
import blackboard.data.navigation.CourseToc;
import blackboard.persist.Loader;
import blackboard.persist.XmlContainer;
import blackboard.persist.announcement.AnnouncementXmlLoader;
import blackboard.persist.assessment.AssessmentXmlLoader;
import blackboard.persist.content.ContentXmlLoader;
import blackboard.persist.content.StaffInfoXmlLoader;
import blackboard.persist.course.CourseMembershipXmlLoader;
import blackboard.persist.course.CourseXmlLoader;
import blackboard.persist.course.GroupMembershipXmlLoader;
import blackboard.persist.course.GroupXmlLoader;
import blackboard.persist.discussionboard.ForumXmlLoader;
import blackboard.persist.gradebook.impl.bb5.Gradebook5XmlLoader;
import blackboard.persist.pool.PoolXmlLoader;
import blackboard.persist.user.UserXmlLoader;
import blackboard.util.FileUtil;
import blackboard.xml.XmlUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 *
 * Reads, parses, and prepares to process a Blackboard 5 package.
 *
 */
 public class Bb5PackageReader extends BbXPackageReader
{
  /**
   * CourseToc objects keyed by their default Bb5 label
   */
  protected Map<String, CourseToc> _tocByBb5LabelMap = new HashMap<String, CourseToc>();

  // Default TOC entries: target type, Bb5 handle, label
  protected static Object _tocDefaults[][] = { { CourseToc.Target.APPLICATION, "announcements", "Announcements" },
                                               { CourseToc.Target.CONTENT, "content1", "Course Information" },
                                               { CourseToc.Target.STAFF_INFO, "staff_information", "Staff Information" },
                                               { CourseToc.Target.CONTENT, "content2", "Course Documents" },
                                               { CourseToc.Target.CONTENT, "content3", "Assignments" },
                                               { CourseToc.Target.CONTENT, "content4", "Books" },
                                               { CourseToc.Target.APPLICATION, "communication", "Communication" },
                                               { CourseToc.Target.CONTENT, "external_links", "External Links" },
                                               { CourseToc.Target.APPLICATION, "tools_area", "Tools" } };

  /**
   * Maps each default Bb5 handle to the handle the TOC entry carries once initCourseToc finishes.
   * Its keys must match every handle in _tocDefaults, because a handle with no key becomes null.
   * content1 to content4 and external_links all map to "content", so after renaming the handle no
   * longer tells those five areas apart.
   */
  protected static final Map<String, String> _tocBb5ToBb6HandleMap = new HashMap<String, String>();
  static
  {
    // <handle_in_bb5>, <handle_in_bb6>
    _tocBb5ToBb6HandleMap.put("announcements", "announcements_entry");
    _tocBb5ToBb6HandleMap.put("content1", "content");
    _tocBb5ToBb6HandleMap.put("staff_information", "staff_information");
    _tocBb5ToBb6HandleMap.put("content2", "content");
    _tocBb5ToBb6HandleMap.put("content3", "content");
    _tocBb5ToBb6HandleMap.put("content4", "content");
    _tocBb5ToBb6HandleMap.put("communication", "communication");
    _tocBb5ToBb6HandleMap.put("external_links", "content");
    _tocBb5ToBb6HandleMap.put("tools_area", "course_tools_area");
  }


  /**
   * "Constructor" to actually create and parse the package in question.
   */
  public Bb5PackageReader(CxControl cxControl, File packageDir)
                            throws PackageException
  {
    // Calls that follow use the base class's _manifest, _packageDir and related fields, so those
    // must be set when the superclass constructor returns.
    super(cxControl, packageDir);

    try
    {
      initStandaloneQueues();
      // initContentQueues looks up TOC entries in _tocByBb5LabelMap, which initCourseToc fills, so
      // these two calls must keep this order.
      initCourseToc();
      initContentQueues();
    }
    catch(Exception e)
    {
      // Any exception from the three init steps is wrapped in a single PackageException with a
      // localized message, keeping the cause.
      String str = CxUtil.getBundle().getString("bb5packagereader.error.reader.init");
      throw new PackageException(str, e);
    }
  }


  /* (non-Javadoc)
   * @see blackboard.apps.cx.bb.BbXPackageReader#loadObject(java.io.InputStream, java.lang.String)
   */
  protected Object loadObject(InputStream inStream, String resType) throws PackageException
  {
    Object obj = null;
    Loader loader = null;

    try
    {
      // Any exception from this conversion or from the switch is wrapped by the catch below,
      // including the NullPointerException that a switch on a null enum throws.
      BbResource.Type type = BbResource.Type.fromExternalString(resType);
      switch(type)
      {
        case X_Bb_Announcement:
          // Each case fetches a loader by name for the BB5X app version and casts it to that
          // class, so the name and the cast must stay in step.
          loader = _bbPm.getLoader("AnnouncementXmlLoader",
                                           XmlContainer.BB5X_APPVERSION);
          obj = ((AnnouncementXmlLoader)loader).load(inStream);
          break;
        case X_Bb_CourseSetting:
          loader = _bbPm.getLoader("CourseXmlLoader",
                                           XmlContainer.BB5X_APPVERSION);
          obj = ((CourseXmlLoader)loader).load(inStream);
          ((Course)obj).setNavStyle(Course.NavStyle.BUTTON);
          break;
        case X_Bb_CourseMembership:
          loader = _bbPm.getLoader("CourseMembershipXmlLoader",
                                           XmlContainer.BB5X_APPVERSION);
          // Membership, group, group-membership and user types return a list from loadList, while
          // the other types return a single object, so callers must handle both shapes.
          obj = ((CourseMembershipXmlLoader)loader).loadList(inStream);
          break;
        case X_Bb_DiscussionBoard:
          loader = _bbPm.getLoader("ForumXmlLoader",
                                           XmlContainer.BB5X_APPVERSION);
          obj = ((ForumXmlLoader)loader).load(inStream);
          break;
        case X_Bb_Document:
        // Documents and external links share the content loader, and surveys and quizzes below
        // share the assessment loader.
        case X_Bb_ExternalLink:
          loader = _bbPm.getLoader("ContentXmlLoader",
                                           XmlContainer.BB5X_APPVERSION);
          obj = ((ContentXmlLoader)loader).load(inStream);
          break;
        case X_Bb_Gradebook:
          loader = _bbPm.getLoader("Gradebook5XmlLoader",
                                           XmlContainer.BB5X_APPVERSION);
          // The gradebook loader also takes a boolean flag and the target course id from the
          // configuration.
          obj = ((Gradebook5XmlLoader)loader).load(inStream, true,
                                                   _cxConfig.getCourseId());
          break;
        case X_Bb_Group:
          loader = _bbPm.getLoader("GroupXmlLoader",
                                           XmlContainer.BB5X_APPVERSION);
          obj = ((GroupXmlLoader)loader).loadList(inStream);
          break;
        case X_Bb_GroupMembership:
          loader = _bbPm.getLoader("GroupMembershipXmlLoader",
                                           XmlContainer.BB5X_APPVERSION);
          obj = ((GroupMembershipXmlLoader)loader).loadList(inStream);
          break;
        case X_Bb_Pool:
          loader = _bbPm.getLoader("PoolXmlLoader",
                                           XmlContainer.BB5X_APPVERSION);
          obj = ((PoolXmlLoader)loader).load(inStream);
          break;
        case X_Bb_StaffInfo:
          loader = _bbPm.getLoader("StaffInfoXmlLoader",
                                           XmlContainer.BB5X_APPVERSION);
          obj = ((StaffInfoXmlLoader)loader).load(inStream);
          break;
        case X_Bb_Survey:
        case X_Bb_Quiz:
          loader = _bbPm.getLoader("AssessmentXmlLoader",
                                           XmlContainer.BB5X_APPVERSION);
          obj = ((AssessmentXmlLoader)loader).load(inStream);
          break;
        case X_Bb_User:
          loader = _bbPm.getLoader("UserXmlLoader",
                                           XmlContainer.BB5X_APPVERSION);
          obj = ((UserXmlLoader)loader).loadList(inStream);
          break;
        default:
          // Types with no case return null instead of failing.
          obj = null;
          break;
      }
    }
    catch(Exception e)
    {
      String str = CxUtil.getBundle().getString("bb5packagereader.unable.load.object");
      throw new PackageException(str, e);
    }

    return (obj);
  }


  /**
   * Analyze the manifest structure and prepare the standalone (non-content)
   * items into the internal data structures for action during the "process"
   * phase.
   */
  private void initStandaloneQueues()
  {
    // Each resource the helper reports as standalone is queued under its own type first.
    for(Resource res : ManifestHelper.getStandaloneResources(_manifest))
    {
      addStandaloneResource(res);

      // A user resource is also queued as course membership and group
      // membership data.
      if(BbResource.Type.X_Bb_User.matchesExternalString(res.getType()))
      {
        // The same user resource is queued again under the course-membership and group-membership
        // type strings, so loadObject later reads its file with those loaders as well as with the
        // user loader.
        addStandaloneResource(res, BbResource.Type.X_Bb_CourseMembership.toExternalString());
        addStandaloneResource(res, BbResource.Type.X_Bb_GroupMembership.toExternalString());
      }
    }
  }


  /**
   * Analyze the manifest structure and prepare the course TOC items into
   * the internal data structures for action during the "process" phase.
   */
  private void initCourseToc()
  {
    // Builds the nine TOC entries from defaults, applies overrides from course settings, then
    // renames handles to their new form and queues each entry with no resource.
    CourseToc toc = null;
    List<CourseToc> tocList = new ArrayList<CourseToc>();
    Map<String, CourseToc> tocMap = new HashMap<String, CourseToc>();

    // Initialize with the default data
    for(int i = 0; i < _tocDefaults.length; ++i)
    {
      // tocMap indexes the entries by default handle for the override step, and _tocByBb5LabelMap
      // indexes the same objects by default label. Because that map is never re-keyed, a later
      // label override does not change how initContentQueues finds an entry.
      toc = new CourseToc();
      toc.setTargetType((CourseToc.Target)_tocDefaults[i][0]);
      toc.setInternalHandle((String)_tocDefaults[i][1]);
      toc.setLabel((String)_tocDefaults[i][2]);
      // Every default entry starts out opening in the same window; no override below changes this.
      toc.setLaunchInNewWindow(false);

      tocList.add(toc);
      tocMap.put(toc.getInternalHandle(), toc);
      _tocByBb5LabelMap.put(toc.getLabel(), toc);
    }

    // Use the first course settings resource, if there is one, to override
    // the default TOC settings.
    List<XResource> tmpXResList = _xResListByType.get(BbResource.Type.X_Bb_CourseSetting.toExternalString());
    XResource xResCourse = null;
    // A missing or empty course-settings list leaves the defaults as they are.
    if((tmpXResList != null) && !tmpXResList.isEmpty())
    {
      xResCourse = tmpXResList.get(0);
    }

    if(xResCourse != null)
    {
      try
      {
        Element itemElement = null;
        String strHandle = null;
        String strLabel = null;
        BbResource res = xResCourse.getResource();
        FileHandler fileHandler = new FileHandler(_packageDir,
                                                  res.getDataFileName());
        // The whole course-settings data file is parsed into a DOM before any ITEM element is
        // read.
        Document doc = XmlUtil.createDocFromFile(fileHandler.getFile().getAbsolutePath());

        // Each ITEM's value attribute is matched against the default handles held in tocMap, and
        // items with unknown handles are ignored.
        NodeList itemList = doc.getElementsByTagName("ITEM");
        for(int i = 0; i < itemList.getLength(); ++i)
        {
          itemElement = (Element)itemList.item(i);
          strHandle = itemElement.getAttribute("value");
          strLabel = itemElement.getAttribute("label");
          if((strHandle != null) && (strLabel != null))
          {
            toc = tocMap.get(strHandle);
            if(toc != null)
            {
              toc.setLabel(strLabel);
              // The current enabled state is passed as the fallback, so an unparseable or absent
              // isavailable keeps the default.
              toc.setIsEnabled(XmlUtil.parseBoolean(itemElement.getAttribute("isavailable"), toc.getIsEnabled()));
              // issecure is the inverse of allowing guests, so the current setting is inverted for
              // the fallback and the result is inverted back; for example, issecure="true" parses
              // to true and allowGuests becomes false.
              toc.setAllowGuests(!XmlUtil.parseBoolean(itemElement.getAttribute("issecure"), !toc.getAllowGuests()));
            }
          }
        }
      }
      catch(Exception e)
      {
        // A read or parse failure only logs a warning; overrides already applied stay, and the TOC
        // is still queued below.
        _cxControl.logWarning(e, "bb5packagereader.toc.warning");
      }
    }

    // Renaming must come after the override loop, because that loop looks entries up by the old
    // Bb5 handles.
    for(int i = 0; i < tocList.size(); ++i)
    {
      toc = tocList.get(i);
      // For example, "content3" becomes "content" and "tools_area" becomes "course_tools_area".
      toc.setInternalHandle(_tocBb5ToBb6HandleMap.get(toc.getInternalHandle()));
      // TOC entries are queued with a null resource because they come from defaults rather than
      // from a package file.
      _listCourseToc.add(new ObjAndResource(toc, null));
    }
  }


  /**
   * Analyze the manifest structure and prepare the content items into
   * the internal data structures for action during the "process" phase.
   */
  private void initContentQueues()
  {
    CourseToc toc = null;
    List<XResourceWithParent> contentList = null;
    // With no default organization, no content lists or staff information are queued.
    Organization org = _manifest.getDefaultOrganization();
    if(org == null)
    {
      return;
    }

    for(Item item : org.getItems())
    {
      // Top-level item titles are matched against the default Bb5 labels, not against labels
      // overridden from course settings.
      toc = _tocByBb5LabelMap.get(item.getTitle());
      contentList = new ArrayList<XResourceWithParent>();
      // Flattens the item's whole subtree into one list, in depth-first order with parents before
      // their children.
      buildContentList(contentList, item, null);

      // Contents of the "staff_information" TOC are kept apart from the
      // generically stored TOC content lists.
      if(toc.getInternalHandle().equals("staff_information"))
      {
        _listStaffInformation = contentList;
      }
      else
      {
        // Always key contentlist by persistent label
        _contentByTocLabelMap.put(
            CxUtil.matchLabelAgainstTemplate(toc.getPersistentLabel(),
                                             _tocLabelLocaleMap), contentList);
      }
    }
  }

  /**
   * Resolves the item's identifier reference in the manifest that contains the item, which may be
   * a nested one, then recurses into its children. An item with no resource is not added, but its
   * children still are, with a null parent id rather than the id of a higher ancestor.
   */
  private void buildContentList(List<XResourceWithParent> list, Item item,
                                String parentId)
  {
    Manifest m = ManifestHelper.getParentManifest(item);
    Resource res = m.getResource(item.getIdentifierRef());
    if(res != null)
    {
      list.add(new XResourceWithParent(new BbResource(res), parentId));
    }

    for(Item childItem : item.getItems())
    {
      // For example, if A has a resource and its child B has none, B's child C is added with
      // parent id null, not A's identifier.
      buildContentList(list, childItem, (res == null ? null : res.getIdentifier()));
    }
  }

  /* (non-Javadoc)
   * @see blackboard.apps.cx.papi.PackageReader#getPpgFiles(java.io.File)
   */
  public void getPpgFiles(File getToDir) throws PackageException
  {
    try
    {
      int nIdx = -1;
      File file = null;
      File destFile = null;
      String strFilePath = null;
      String strPpgFileRelPath = null;
      // The deep listing gives path strings for every entry under the package directory, including
      // subdirectories.
      String[] files = FileUtil.getDeepDirectoryListing(_packageDir);
      for(int i = 0; i < files.length; ++i)
      {
        strFilePath = files[i];
        // The relative path is taken after the first occurrence of the marker in the full path.
        if((nIdx = strFilePath.indexOf(CxUtil.STR_PPG_DIR_SEARCH)) != -1)
        {
          file = new File(strFilePath);
          // Only files are copied; directories are skipped
          if(!file.isDirectory())
          {
            // Path relative to the PPG directory
            strPpgFileRelPath = strFilePath.substring(nIdx + CxUtil.STR_PPG_DIR_SEARCH.length());
            // A source of the form prefix + marker + "a/b.gif" is copied to getToDir/a/b.gif, so
            // the tree below the marker is mirrored.
            destFile = new File(getToDir, strPpgFileRelPath);
            // Parent directories are created first so the copy does not fail on a missing folder.
            destFile.getParentFile().mkdirs();
            FileUtil.copyFile(file, destFile);
          }
        }
      }
    }
    catch(IOException ioe)
    {
      String str = CxUtil.getBundle().getString("bb5packagereader.unable.get.ppg");
      // Only IOException is wrapped here; other exceptions pass up unchanged.
      throw new PackageException(str, ioe);
    }
  }
}
