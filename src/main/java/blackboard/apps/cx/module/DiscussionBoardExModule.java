package blackboard.apps.cx.module;

import blackboard.apps.cx.CxConfig;
import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackage;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.apps.cx.util.CxUtil;
import blackboard.base.FormattedText;
import blackboard.data.BbFile;
import blackboard.data.discussionboard.Forum;
import blackboard.data.discussionboard.ForumProperties;
import blackboard.data.discussionboard.Message;
import blackboard.data.discussionboard.MessageAttachment;
import blackboard.data.discussionboard.datamanager.impl.ForumManagerImpl;
import blackboard.persist.Id;
import blackboard.persist.discussionboard.MessageDbLoader;
import blackboard.platform.contentsystem.manager.MetadataManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;

import java.io.File;
import java.sql.Connection;
import java.util.Iterator;
import java.util.List;

/**
 * Export module for DiscussionBoard objects.
 * 
 * The following steps are involved for each object in the course:
 * 
 *  1) Invoke the export method which will in turn perform the following steps:
 *      (i) Export the discussion board object to the package.
 *     (ii) Export any threads and replies for the discussion board object.
 *    (iii) Export the forum properties for the discussion board object.
 */
public class DiscussionBoardExModule extends ExModule
{
    /**
     * Cached across calls so every forum in one export shares one connection.
     */
    private Connection _con = null;
    
	/**
	 * Standard ExModule constructor
	 */
	public DiscussionBoardExModule(CxPackage cxPackage, CxControl cxControl)
	{
		super(cxPackage, cxControl);
	}
	
	/**
	 * @see blackboard.apps.cx.module.ExModule#doExport(java.lang.Object)
	 */
    @Override
    public PackageEntry doExport(Object object)
	{
		PackageEntry entry = null;
		Forum obj = null;

		try
		{
			List<Message> msgList = null;
			obj = (Forum)object;

            if(_con == null)
                _con = _cxControl.getConnection();
            
			MessageDbLoader mLoader = 
				(MessageDbLoader)_cxControl.getDbPm().getLoader("MessageDbLoader");

            // if the operation is archive, get all messages
			if(_cxControl.getCxConfig().getOperation() == CxConfig.Operation.ARCHIVE)
            {
                // Archive loads with the first flag true; export loads with it false and then
                // prunes.
                msgList = mLoader.loadByForumId(obj.getId(), _con, true, true);
            }
            else
            {
                msgList = mLoader.loadByForumId(obj.getId(), _con, false, true);
                
                // if export, we don't need some of the data
                pruneMessagesForExport(msgList);                            
            }
            
			// Pruned or full messages become the forum's threads and are also what copyFiles walks
			// below.
			obj.setTopLevelThreads(msgList);

			// Fill in the forum properties
            ForumManagerImpl forumMgrImpl = new ForumManagerImpl();
			ForumProperties fp = forumMgrImpl.loadPropertiesById(obj.getId());
			obj.setProperties(fp);

			// We need to generate an external id for the discussion board 
			Id idBefore = obj.getId();

            // Metadata rewriting is best effort; any failure leaves the description unchanged.
            try
            {
        		MetadataManager mDataMgr = ContentSystemServiceExFactory.getInstance().getMetadataManager();
        		if(StringUtil.notEmpty(obj.getDescription().getText()))
        		{
        			obj.setDescription(new FormattedText(mDataMgr.getMetadataAttributesContent(obj.getDescription().getText()), 
        							obj.getDescription().getType()));
        		}
        	} catch (Exception e) {}
            
            List<Message> topThreads = obj.getTopLevelThreads();
            // Only top-level message bodies are rewritten; replies keep their original bodies.
            if (topThreads != null && !topThreads.isEmpty())
            {
            	Message msg = null;
            	Iterator<Message> i = topThreads.iterator();
            	while (i.hasNext())
            	{
            		msg = i.next();
            		try
            		{
	            		MetadataManager mDataMgr = ContentSystemServiceExFactory.getInstance().getMetadataManager();
	            		if(StringUtil.notEmpty(msg.getBody().getText()))
	            		{
	            			msg.setBody(new FormattedText(mDataMgr.getMetadataAttributesContent(msg.getBody().getText()), 
	            							msg.getBody().getType()));
	            		}
            		} catch(Exception e) {}
            	}
            }
            
            entry = _cxPackage.addDiscussionBoard(obj);
			
			// The forum id is mapped to an id built from the package entry, so references to it
			// can be resolved against the package.
			Id extId = _cxControl.getXmlPm()
					.generateId(idBefore.getDataType(), entry.getExternalIdentifier());
			_cxControl.getContext().registerReference(idBefore, extId);
			
			// Runs after the entry is added; a failure in file copying is logged per file and does
			// not drop the entry.
			copyFiles(entry, msgList);        
		}
		catch(Exception e)
		{
			if(obj != null)
				_cxControl.logError(e, "dboardexmodule.persist.error", obj.getTitle());
			else
				_cxControl.logError(e, "dboardexmodule.persist.record.error");
		}
		
		return entry;
	}       
     
    /*
     * Prune messages that don't need to be exported.
     */
    private void pruneMessagesForExport(List<Message> list)
    {
        // Posted names are cleared on every message, including removed ones; only messages from a
        // cartridge are dropped.
        Message obj = null;
        Iterator<Message> i = list.iterator();
        while(i.hasNext())
        {
            obj = i.next();
            // messages that came from a cartridge are not exported
            if(obj.getIsFromCartridge())
                i.remove();

            // we do need this information if we are cloning, but not for export
            obj.setPostedName(null);
        }
    }
        
	/**
	 * Recursive method that copies all the files/attachments associated with the
	 * set of messages being exported.
	 */
    private void copyFiles(PackageEntry entry, List<Message> list)
    {
        // Recursion ends at messages with no responses.
        if(list == null || list.isEmpty())
            return;
        
        BbFile file = null;
        Message obj = null;
        MessageAttachment attach = null;
        Iterator<Message> i = list.iterator();
        while(i.hasNext())
        {
            obj = i.next();
            // Copy any attachments for the message
            attach = obj.getAttachment();
            if(attach != null)
            {
                file = attach.getFile();
                if(CxUtil.isValidBbFile(file))
                {
                    try
                    {
                        // do not export file if accessed via webdav
                        boolean fileAccessedViaWebDAV = ContentSystemServiceExFactory.getInstance()
                                .getDocumentManagerEx().accessedViaWebDAV(file.getPath());
                        
                        // Attachments accessed through WebDAV are skipped entirely, without a
                        // warning.
                        if(fileAccessedViaWebDAV == false)
                        {
                            // assumes files stored in course directory under
                            // the message id.
                            File baseFile = CxUtil.getBaseMessageDir(_cxControl.getCxConfig().getCourseId(), obj.getId());
                            File root = new File(baseFile, file.getPath());
                            File sourceFile = new File(root.getAbsolutePath());
                            sourceFile = FileUtil.findEncodedFileName(sourceFile);
                          
                            // Falls back to a private document lookup, and warns only if that also
                            // fails.
                            if(FileUtil.exists(sourceFile))
                                entry.addFile(obj.getId().toExternalString() + File.separator + file.getPath(), sourceFile);
                            else if(addPrivateDocument(entry, obj, root) == false)
                                _cxControl.logWarning("dboardexmodule.file.notlocated", file.getPath());
                        }
                    }
                    catch(Exception e)
                    {
                        String[] args = { file.getPath(), e.getLocalizedMessage() };
                        _cxControl.logError(e, "dboardexmodule.copy.error", args);
                    }
                }
            }
            
            // copy responses
            copyFiles(entry, obj.getResponses());
            
            // copy all embedded files
            copyAllEmbeddedFiles(obj, entry);
        }
    }

    /**
     * Copies all the embedded files/attachments of a message.
     * @param mObj message
     * @param entry entry
     */
    private void copyAllEmbeddedFiles(Message mObj, PackageEntry entry)
    {
        try
        {
            File sourceFile = null;
            
            // root the directory at the message's embedded folder and store
            // the path relative to the course directory.
            File messageDir = CxUtil.getBaseMessageDir(_cxControl.getCxConfig().getCourseId(), mObj.getId());
            File baseDir = new File(messageDir, "embedded");
            File courseDir = CxUtil.getBaseCourseDir(_cxControl.getCxConfig().getCourseId());
            // With no embedded folder, a successful private document export ends the method.
            // Otherwise the listing runs on the missing directory.
            if(baseDir.exists() == false && addPrivateDocuments(entry, baseDir))
                return;

            String[] files = FileUtil.getDeepDirectoryListing(baseDir);
            
            for(String file : files)
            {
                try
                {
                    sourceFile = new File(file);
                    if(FileUtil.exists(sourceFile) && sourceFile.isDirectory() == false)
                    {
                        // Stored relative to the course directory, so embedded paths keep their
                        // location under the course.
                        entry.addFile(FileUtil.getRelativePathName(courseDir,sourceFile), sourceFile);
                    }
                }
                catch(Exception e)
                {
                    // Each file fails on its own; the rest of the listing is still copied.
                    String[] args = { (sourceFile == null ? "" : sourceFile.getName()), e.getLocalizedMessage() };
                    _cxControl.logError(e, "contentexmodule.embeddedcontent.copy.error", args);
                }
            }
        }
        catch(Exception cxe)
        {
            _cxControl.logError(cxe, "contentexmodule.retrievelist.error", mObj.getSubject());
        }
    }
}
