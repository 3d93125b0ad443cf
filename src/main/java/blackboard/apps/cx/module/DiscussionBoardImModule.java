package blackboard.apps.cx.module;

import blackboard.admin.cxutil.CSResultSet;
import blackboard.apps.cx.CxConfig;
import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackageProps;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.apps.cx.util.CxFieldTruncator;
import blackboard.apps.cx.util.CxUtil;
import blackboard.base.FormattedText;
import blackboard.cms.cxutil.CSFileArchiver;
import blackboard.cms.cxutil.CSFileRestorer;
import blackboard.data.BbFile;
import blackboard.data.course.Group;
import blackboard.data.discussionboard.Conference;
import blackboard.data.discussionboard.Forum;
import blackboard.data.discussionboard.ForumProperties;
import blackboard.data.discussionboard.Message;
import blackboard.data.discussionboard.MessageAttachment;
import blackboard.data.discussionboard.datamanager.MessageManagerEx;
import blackboard.data.discussionboard.datamanager.MessageManagerFactory;
import blackboard.data.discussionboard.datamanager.impl.ForumManagerImpl;
import blackboard.data.registry.Registry;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.discussionboard.ConferenceDbLoader;
import blackboard.persist.discussionboard.ForumDbPersister;
import blackboard.persist.discussionboard.MessageAttachmentDbPersister;
import blackboard.persist.discussionboard.MessageDbPersister;
import blackboard.persist.discussionboard.impl.MessageDbMap;
import blackboard.persist.registry.ForumRegistryEntryDbLoader;
import blackboard.platform.contentsystem.data.IMetadataPickerAttributeValues;
import blackboard.platform.contentsystem.data.IMetadataPickerUserPreference;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.tagging.Tag;
import blackboard.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * A module which is responsible for importing <i>DiscussionBoard</i> artifacts into Bb Learn. It is capable of shredding
 * the forum contents to convert the overall Dboard structure as represented in the XML to the normal Bb Learn persistent
 * form of this structure.
 *
 */
public class DiscussionBoardImModule extends ImModule
{

  /**
   * The conference pertaining to the course. An import of a conference-less forum will result in this id being
   * assigned to the forum as its parent conference.
   */
  private Id _courseConfId = null;

  /**
   * Public constructor.
   *
   * @param cxPackageProps The {@link blackboard.apps.cx.papi.CxPackageProps} that was built from the manifest file.
   * @param cxControl      The {@link blackboard.apps.cx.CxControl} that made this request.
   * @param courseId       The target course identifier for the module.
   */
  public DiscussionBoardImModule(CxPackageProps cxPackageProps, CxControl cxControl, Id courseId)
  {
    super(cxPackageProps, cxControl, courseId);
  }

  /**
   * Imports a DiscussionBoard forum into the target Learn instance. The forum is persisted first, followed by its
   * properties and its top level threads, with attachments handled along the way.
   *
   * @param entry The entry containing the {@link blackboard.data.discussionboard.Forum} to persist to Learn.
   */
  @Override
  public void doImport(PackageEntry entry)
  {
    Forum obj = null;

    try
    {
      // A failed cast or any later exception is caught below and logged against this forum, so one
      // bad forum never stops the other package entries from importing.
      obj = (Forum) entry.getObj();

      _cxControl.truncateStrings(obj, CxFieldTruncator.Type.DiscussionBoardForum);

      //Confirm that the conference exists. If not then reset it so that the new
      //forum attaches to the Course Forum.
      if (obj.getConferenceId().isSet())
      {
        if (_cxPackageProps.isBb5Package())
        {
          // In this package type a conference is keyed by a group record, so the id is resolved
          // through the group dependency instead of directly.
          obj.setConferenceId(mapBb5ConferenceId(obj.getConferenceId()));
        }
        else
        {
          obj.setConferenceId(_cxControl.processDependency(obj.getConferenceId()));
        }

        // The mapping methods may return null or an unset id when the dependency was not imported,
        // so both cases must be checked.
        if (obj.getConferenceId() == null || !obj.getConferenceId().isSet())
        {
          _cxControl.logWarning("dboardimmodule.not.associated", obj.getTitle());
          obj.setConferenceId(getCourseConferenceId());
        }
      }
      else
      {
        obj.setConferenceId(getCourseConferenceId());
      }

      BbPersistenceManager bbPm = _cxControl.getDbPm();
      ForumDbPersister forumPersister = (ForumDbPersister) bbPm.getPersister("ForumDbPersister");

      //Pull the threads away before persisting the forum
      List<Message> threads = obj.getTopLevelThreads();
      if (threads != null)
      {
        obj.setTopLevelThreads(null);
      }

      CSResultSet resultSetEx = null;
      //Extract VTBE links if possible
      if (_cxControl.getCanParseVtbeForCsLinks())
      {
        String vtbText = obj.getDescription().getText();
        // The parser runs only when the description holds content-system locations, so plain
        // descriptions skip the parse and carry no link-status result set.
        if (CSFileArchiver.containsXythosLocations(vtbText))
        {
          resultSetEx = new CSResultSet(_courseId, null, obj.getTitle(),
                                        "cx.import.copy.link.component.name.discussion.forum");


          String newObjBody = _cxControl.getContentSystemFileRestorer().parseVTBEText(vtbText, _cxPackageProps.getPackageDirPath(),
                                                                                 _cxControl.getCxConfig().getCSDir(),
                                                  CxConfig.Area.DISCUSSION.toLowerString(), _cxPackageProps.getProcessedXythosIds(),
                                                  _cxPackageProps.getCourse(),resultSetEx);


          obj.setDescription(new FormattedText(newObjBody, obj.getDescription().getType()));
        }
      }

      //Persist
      Id idBefore = _cxControl.getXmlPm().generateId(obj.getId().getDataType(), entry.getExternalIdentifier());
      forumPersister.persist(obj, _cxControl.getConnection());
      _cxControl.getContext().registerReference(idBefore, obj.getId());

      // This is called after persist because the link status is recorded against the forum's new
      // id. resultSetEx is null when no links were parsed.
      processCsLinkStatus(resultSetEx,obj.getId());

      //Check for any properties and persist them
      if (obj.getProperties() != null)
      {
        ForumProperties fp = obj.getProperties();
        // The properties are saved separately, so they must be pointed at the forum id that
        // persist has just assigned.
        fp.setForumId(obj.getId());
        ForumManagerImpl forumMgrImpl = new ForumManagerImpl();
        forumMgrImpl.saveProperties(fp);
      }

      if ((threads != null) && !threads.isEmpty())
      {
        Message thread = null;
        Iterator<Message> itr = threads.iterator();
        MessageDbPersister persister = (MessageDbPersister) bbPm.getPersister("MessageDbPersister");
        // Replies below the top-level threads are imported only for a restore. Other operations
        // keep the top-level threads and drop their responses.
        boolean bShouldRecurse = _cxControl.getCxConfig().getOperation() == CxConfig.Operation.RESTORE;

        while (itr.hasNext())
        {
          thread = itr.next();
          _cxControl.truncateStrings(thread, CxFieldTruncator.Type.DiscussionBoardMessage);

          //Get the registry for the ANONYMOUS message strings
          Registry fr =
              ForumRegistryEntryDbLoader.Default.getInstance()
                  .loadRegistryByForumId(obj.getId());
          // Top-level threads take an unset parent id. The registry is loaded per thread and
          // supplies the display name used for anonymous posts.
          saveThread(entry, persister, thread, Id.UNSET_ID, obj.getId(), bShouldRecurse, fr);
        }
      }

    }
    catch (Exception e)
    {
      if (obj != null)
      {
        _cxControl.logError(e, "dboardimmodule.persist.error", obj.getTitle());
      }
      else
      {
        _cxControl.logError(e, "dboardimmodule.persist.record.error");
      }
    }
  }

  /**
   * Returns the course conference Id for this imported course, looking it up from the db on first use.
   *
   * @return The course conference Id for this imported course.
   */
  private Id getCourseConferenceId() throws KeyNotFoundException, PersistenceException
  {
    // The lookup is cached after the first call, so forums without a conference in the same import
    // share one database lookup.
    if (_courseConfId == null)
    {
      _courseConfId = CxUtil.lookupCourseConferenceId(_cxControl, _courseId);
    }

    return _courseConfId;
  }

  /**
   * Maps a conference id from the package to a conference in the target course by way of the group
   * that owns it. Returns null when the group dependency did not resolve.
   */
  private Id mapBb5ConferenceId(Id confId) throws PersistenceException
  {
    Id newId = null;
    //A Bb5 conference record maps to a group record.
    //Get the group id from the dependency
    Id groupId = _cxControl.getXmlPm().generateId(Group.DATA_TYPE, confId.toExternalString());
    Id newGroupId = _cxControl.processDependency(groupId);

    if (newGroupId != null && newGroupId.isSet())
    {
      ConferenceDbLoader loader = (ConferenceDbLoader) _cxControl.getDbPm().getLoader("ConferenceDbLoader");
      // This assumes the resolved group has a conference. A null result here makes getId throw,
      // and doImport catches and logs that.
      Conference conf = loader.loadByGroupId(newGroupId, _cxControl.getConnection());

      newId = conf.getId();
    }


    return newId;
  }

  /**
   * Persist the thread and its children to the db as appropriate.
   *
   * @param entry        The PackageEntry that will contain all items associated with the Message being stored
   * @param obj          The object to persist.
   * @param parentId     The parent of this instance.
   * @param forumId      The forum id for this thread.
   * @param bShouldRecursePeers Flag whether this method should load the responses for this object.
   * @param registry     The object containing the "ANONYMOUS" message text strings
   */
  private void saveThread(PackageEntry entry, MessageDbPersister persister, Message obj, Id parentId, Id forumId,
                          boolean bShouldRecursePeers, Registry registry)
  {
    try
    {
      //Resolve the userId
      obj.setUserId(_cxControl.processDependency(obj.getUserId()));
      // If the author can't be mapped into the target course, the post is kept but becomes
      // anonymous, with no stored posted name.
      if (obj.getUserId() == null || !obj.getUserId().isSet())
      {
        obj.setUserId(Id.UNSET_ID);
        obj.setPostedName(null);
        obj.setPostAsAnonymous(true);
        _cxControl.logWarning("dboardimmodule.ownership.notlocated", obj.getSubject());
      }
      obj.setForumId(forumId);

      //If the posted name is anonymous, then get the ANONYMOUS_USER string from the registry
      if (obj.getPostAsAnonymous())
      {
        obj.setPostedName(registry.getEntry("ANONYMOUS_USER").getValue());
      }

      //Reset the parent id
      obj.setParentId(parentId);

      //Make sure that any messages derived from cartridge inherit the protected flag from the cart
      if (_cxPackageProps.areContentsProtected())
      {
        obj.setIsFromCartridge(true);
      }

      //Must unhook attachments from this object before persisting it
      MessageAttachment attachment = obj.getAttachment();
      if (attachment != null)
      {
        obj.setAttachment(null);
      }

      //as well as its responses and any tags it owns
      List<Message> responses = obj.getResponses();
      if (responses != null)
      {
        obj.setResponses(null);
      }

      List<Tag> tags = obj.getTags();

      if (tags != null)
      {
        obj.setTags(null);
      }
      CSResultSet resultSetEx = null;

      if (_cxControl.getCanParseVtbeForCsLinks())
      {
        String vtbText = obj.getBody().getText();
        if (CSFileArchiver.containsXythosLocations(vtbText))
        {
          resultSetEx = new CSResultSet(_courseId, null, obj.getSubject(),
                                        "cx.import.copy.link.component.name.discussion.message");

          String newObjBody = "";

          newObjBody = _cxControl.getContentSystemFileRestorer().parseVTBEText(vtbText, _cxPackageProps.getPackageDirPath(),
                                                                               _cxControl.getCxConfig().getCSDir(),
                                                   CxConfig.Area.DISCUSSION.toLowerString(), _cxPackageProps.getProcessedXythosIds(),
                                                   _cxPackageProps.getCourse(), resultSetEx);

          obj.setBody(new FormattedText(newObjBody, obj.getBody().getType()));
        }
      }

      //Persist ths message
      Id idBefore = obj.getId();

      //Save the message data
      persister.persist(obj, _cxControl.getConnection());
      Id newMessageId = obj.getId();

      _cxControl.getContext().registerReference(idBefore, newMessageId);

      processCsLinkStatus( resultSetEx, newMessageId);

      //Set up the created/modified parameters here, because there is no DAO to do it later
      CxUtil.setCreatedDate(_cxControl, MessageDbMap.MAP, obj);

      //Check for attachments and save them
      if (attachment != null)
      {
        // The two package kinds lay out attachment files differently, so each has its own copy
        // routine.
        if(_cxPackageProps.isBb5Package())
          saveMLAttachment(entry, idBefore, obj, attachment);
        else
          saveAttachment(entry, idBefore, obj, attachment);
      }

      // This runs even when the message has no attachment, because embedded files are found by
      // scanning the package for the old id.
      copyAllEmbeddedFiles(obj, entry, idBefore);

      //Save any tags
      if (tags != null)
      {
        saveTags(obj, tags);
      }

      //Recurse the children if necessary
      if (bShouldRecursePeers && (responses != null) && !responses.isEmpty())
      {
        Message response = null;
        Iterator<Message> itr = responses.iterator();
        while (itr.hasNext())
        {
          response = itr.next();

          saveThread(entry, persister, response, obj.getId(), forumId, true, registry);
        }
      }
    }
    catch (Exception e)
    {
      _cxControl.logError(e, "dboardimmodule.persist.forumthread");
    }
  }

  /**
   * Save any tags attached to the message.
   *
   * @param msg  The message to apply.
   * @param tags The list of tags one wants to apply.
   */
  private void saveTags(Message msg, List<Tag> tags)
  {
    try
    {
      MessageManagerEx messageMgr = MessageManagerFactory.getMessageManagerExInstance();

      // Tags are added one at a time, so an exception stops the remaining tags while those already
      // added stay in place.
      for (Tag t : tags)
      {
        messageMgr.addTagToMessage(msg.getId(), t.getValue());
      }

    }
    catch (Exception e)
    {
      _cxControl.logError(e, "dboardimmodule.persist.forumthread");
    }
  }

  /**
   * This method takes a MessageAttachment retrieved from the XML and repersists it into the new
   * data source.  The file associated with the attachment, which is contained in the PackageEntry,
   * is copied to the storage location appropriate for imported Message attachments.
   * <p/>
   * Attachments accessed via WebDAV have their links restored and their metadata saved; other files
   * are copied into the private document storage of the message. The attachment is finally
   * persisted into the db.
   *
   * @param entry       The package entry encapsulating the attacched file.
   * @param oldObjectId The old id of the message
   * @param message     The Message that owns this attachment.
   * @param attachment  The actual attachment
   */
  private void saveAttachment(PackageEntry entry, Id oldObjectId, Message message, MessageAttachment attachment)
  {
    try
    {
      //Attempt to copy the file over from the XML data
      BbFile file = attachment.getFile();
      // An invalid file skips the copy, but the attachment row is still persisted below.
      if (CxUtil.isValidBbFile(file))
      {

        try
        {
          // Files held in the content system are relinked by parsing their path, not copied from
          // the package.
          if (ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().accessedViaWebDAV(file.getPath()))
          {
            //Parse the text of the resultSet link
            if (_cxControl.getCanParseVtbeForCsLinks())
            {
              CSResultSet resultSetEx = new CSResultSet(_courseId, message.getId(), message.getSubject(),
                                                    "cx.import.copy.link.component.name.discussion.message");

              String vtbText = file.getPath();

              String newObjBody = "";

              newObjBody = _cxControl.getContentSystemFileRestorer().parseVTBEText(vtbText, _cxPackageProps.getPackageDirPath(),
                                                                               _cxControl.getCxConfig().getCSDir(),
                                                   CxConfig.Area.DISCUSSION.toLowerString(), _cxPackageProps.getProcessedXythosIds(),
                                                   _cxPackageProps.getCourse(), resultSetEx);


              // The file size is read back from the content system for the relinked location
              // rather than taken from the package.
              attachment.setFile(new BbFile(newObjBody, CSFileRestorer.getCSFileSizeByXythosID(newObjBody)));

              processCsLinkStatus(resultSetEx, null);
            }

            //Save the metadata and user preferences of the attachment
            IMetadataPickerUserPreference userPreferences =(IMetadataPickerUserPreference) attachment.getBbAttributes().getObject("user.preferences");
            List<IMetadataPickerAttributeValues> userAttributeValues = (List<IMetadataPickerAttributeValues>) attachment.getBbAttributes().getObject("user.attributesvalues");

            ContentSystemServiceExFactory.getInstance().getMetadataManager().saveMetadataAndUserPreferences(userPreferences, userAttributeValues, attachment.getId());

          }
          else
          {
            //Calculate the absolute filename where it will be copied to in the new system
            File baseFile = CxUtil.getBaseMessageDir(_cxControl.getCxConfig().getCourseId(), message.getId());
            // The attachment path comes from the package, so the target must resolve inside the
            // message directory. A path such as "../x" throws here and is logged as a copy error.
            File targetFile = requireWithinDir(baseFile, new File(baseFile, file.getPath()));

            //Find the source file in the exported archive structure
            File sourceFile = entry.getFile(oldObjectId.toExternalString() + File.separator + file.getPath());
            //Resolve the encoded form of the file name
            sourceFile = FileUtil.findEncodedFileName(sourceFile);

            if (sourceFile != null && sourceFile.exists())
            {
              //Now tell the manager where to copy the file and what to name it
              addPrivateDocument(sourceFile, targetFile);

              //If the file size has no size, assign it to the size of the newly copied file
              if (file.getSize() <= 0)
              {
                attachment.setFile(new BbFile(file.getPath(), sourceFile.length()));
              }
            }
            else
            {
              String[] args = {file.getPath(), message.getSubject()};
              _cxControl.logWarning("dboardimmodule.attachment.notlocated", args);
            }
          }
        }
        catch (Exception e)
        {
          String[] args = {file.getPath(), message.getSubject(), e.getLocalizedMessage()};
          _cxControl.logError(e, "dboardimmodule.attachment.copy.error", args);
        }
      }

      // This is reached even when the copy failed, so the attachment row is always written with
      // whatever file info it holds.
      MessageAttachmentDbPersister persister =
          (MessageAttachmentDbPersister) _cxControl.getDbPm().getPersister("MessageAttachmentDbPersister");

      //Set up the relationship to the message again
      attachment.setParentMsgId(message.getId());

      //Persist and be fed
      persister.persist(attachment, _cxControl.getConnection());
    }
    catch (Exception e)
    {
      _cxControl.logError(e, "dboardimmodule.save.attachments");
    }
  }


  /**
   * This method takes a MessageAttachment retrieved from the XML and repersists it into the new
   * data source.  The file associated with the attachment, which is contained in the PackageEntry,
   * is copied into the message directory of the target Course, the attachment info is updated,
   * and the attachment is finally persisted into the db.
   *
   * @param entry       The package entry encapsulating the attacched file.
   * @param oldObjectId The old id of the message
   * @param message     The Message that owns this attachment.
   * @param attachment  The actual attachment
   */
  private void saveMLAttachment(PackageEntry entry, Id oldObjectId, Message message, MessageAttachment attachment)
  {
    try
    {
      //Attempt to copy the file over from the XML data
      BbFile file = attachment.getFile();
      if (CxUtil.isValidBbFile(file))
      {

        try
        {
          //Calculate the absolute filename where it will be copied to in the new system
          File baseFile = CxUtil.getBaseMessageDir(_cxControl.getCxConfig().getCourseId(), message.getId());
          // The path is built first only to split out the name. The name is re-encoded and then
          // re-joined below before the directory check.
          File targetFile = new File(baseFile, file.getPath());

          //Make sure file name is in the current encoding
          String fileName = FileUtil.getFileName(targetFile.getAbsolutePath());
          fileName = convertToCurrentEncoding(fileName);

          // The check runs after re-encoding because conversion could alter the name that is
          // finally written.
          targetFile = requireWithinDir(baseFile, new File(targetFile.getParentFile(), fileName));

          //Find the source file in the exported archive structure
          File sourceFile = entry.getFile(oldObjectId.toExternalString() + File.separator + file.getPath());

          if (sourceFile != null && sourceFile.exists())
          {
            // The parent directory may not exist yet for a new message, and the copy would fail
            // without it.
            targetFile.getParentFile().mkdirs();

            FileUtil.copyFile(sourceFile, targetFile);

            // The stored name is the decoded form of the on-disk name, and the size always comes
            // from the copied source.
            attachment.setFile(new BbFile(FileUtil.decodeFileName(fileName), sourceFile.length()));
          }
          else
          {
            String[] args = {file.getPath(), message.getSubject()};
            _cxControl.logWarning("dboardimmodule.attachment.notlocated", args);
          }
        }
        catch (Exception e)
        {
          String[] args = {file.getPath(), message.getSubject(), e.getLocalizedMessage()};
          _cxControl.logError(e, "dboardimmodule.attachment.copy.error", args);
        }
      }


      MessageAttachmentDbPersister persister =
          (MessageAttachmentDbPersister) _cxControl.getDbPm().getPersister("MessageAttachmentDbPersister");

      //Set up the relationship to the message again
      attachment.setParentMsgId(message.getId());

      //Persist and be fed
      persister.persist(attachment, _cxControl.getConnection());
    }
    catch (Exception e)
    {
      _cxControl.logError(e, "dboardimmodule.save.attachments");
    }

  }

  /**
   * This method manages the detailed operations needed to import all the embedded files that are included
   * as part of the content being imported.  It identifies the embedded files in the manifest structure then
   * iterates over them copying each one to the target directory.
   * <p/>
   * Operation is brute force, in that each file will be checked in order.
   *
   * @param content     The content being imported, which owns any embedded files.
   * @param entry       The PackageEntry encapsulating the content to be imported.
   * @param oldObjectId The Id of the content object in the XML data set. This is
   *                    needed because the embedded files are stored by the object's previous id against the
   *                    basic path for embedded files in the XML data stream.
   * @return Returns <code>true</code> if embedded files were found, or <code>false</code> otherwise.
   */
  private boolean copyAllEmbeddedFiles(Message content, PackageEntry entry, Id oldObjectId)
  {
    File sourceFile = null;
    String sourceFileName = null;
    Iterator<String> itr = entry.getFileNames();
    boolean hasEmbeddedFile = false;

    while (itr.hasNext())
    {
      sourceFileName = itr.next();

      //Windows and Linux use different file seperators, normalize to a forward slash
      sourceFileName = sourceFileName.replace('\\', '/');
      // This is a substring match anywhere in the path, so every listed file under the old id's
      // embedded folder is taken.
      if (sourceFileName.indexOf(oldObjectId.toExternalString() + "/" + "embedded") >= 0)
      {
        hasEmbeddedFile = true;
        try
        {
          //Get a handle to the actual file
          sourceFile = entry.getFile(sourceFileName);

          File baseFile = CxUtil.getBaseMessageDir(_cxControl.getCxConfig().getCourseId(), content.getId());

          // The part before "embedded" is dropped, so files land under baseFile/embedded/...
          // whatever the package prefix was.
          sourceFileName = sourceFileName.substring(sourceFileName.indexOf("embedded"));

          File targetFile = new File(baseFile, sourceFileName);

          //Make sure file name is in the current encoding
          String fileName = FileUtil.getFileName(targetFile.getAbsolutePath());
          fileName = convertToCurrentEncoding(fileName);

          File parentFile = targetFile.getParentFile();

          // Package names are untrusted, so the re-encoded target must stay inside the message
          // directory, or the copy is skipped and logged.
          targetFile = requireWithinDir(baseFile, new File(parentFile, fileName));

          //Add the collected private document to the content system
          addPrivateDocument(sourceFile, targetFile);
        }
        catch (Exception e)
        {
          String[] args = {content.getSubject(), e.getLocalizedMessage()};
          _cxControl.logError(e, "contentimmodule.copyembeddedfile.error", args);
        }
      }
    }

    // The result is true when at least one name matched, even if every copy failed.
    return hasEmbeddedFile;
  }

  /**
   * Ensures that the given target file is located underneath the given base directory.
   *
   * @param baseDir The directory that must contain the target.
   * @param target  The file to check.
   * @return The target file.
   * @throws IOException If the target is not located under the base directory.
   */
  private static File requireWithinDir(File baseDir, File target) throws IOException
  {
    String basePath = baseDir.getCanonicalPath();
    // A trailing separator stops a sibling such as "/a/msg2" from passing as inside "/a/msg".
    // Comparing canonical paths also resolves ".." and links before the prefix check.
    if (!basePath.endsWith(File.separator))
    {
      basePath = basePath + File.separator;
    }
    if (!target.getCanonicalPath().startsWith(basePath))
    {
      throw new IOException("File " + target.getPath() + " is not located under " + baseDir.getPath());
    }
    return target;
  }
}
