package blackboard.apps.cx;

import blackboard.base.FormattedText;
import blackboard.data.ValidationException;
import blackboard.data.content.Content;
import blackboard.db.BbDatabase;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentDbPersister;
import blackboard.platform.coursecontent.CourseContentManager;
import blackboard.platform.coursecontent.CourseContentManagerFactory;

import java.util.Iterator;
import java.util.Map;

/**
 * After import or restore, rewrites SCORM and NLN content bodies whose content-player URL names
 * another database instance.
 */
public class MultiTenancyPostCxEventHandler implements CxEventListener
{
  public static final String RESOURCE_SCORM =   "resource/x-plugin-scorm";
  public static final String RESOURCE_NLN =     "resource/x-plugin-nln";
  public static final String BB_CONTENTPLAYER = "bb-cntplayer-";

  @Override
  public void importRestoreCompleted(Id targetCourseId, CxConfig config) throws Exception
  {
    /* This method is called after the import/restore processing is complete. This allows the extension to perform
     * processing of it own without having any interference as well as hook into the import/restore operation with
     * an pre/post event handler.
     */

    if ((config.getOperation().equals(CxConfig.Operation.IMPORT)) || (config.getOperation().equals(CxConfig.Operation.RESTORE)))
    {
      checkAndFixScormAndNLNContent(targetCourseId);
    }
  }

  private void checkAndFixScormAndNLNContent(Id targetCourseId) throws PersistenceException, ValidationException
  {
    ContentDbPersister persister = ContentDbPersister.Default.getInstance();
    CourseContentManager ccm = CourseContentManagerFactory.getInstance();

    // instance name for the local Blackboard running this code
    String dbInstanceName = BbDatabase.getDefaultInstanceName();

    // get a list of all the SCORM/NLN content items in the imported content
    Map<Id, Content> scormContentsMap = ccm.getCourseContent(targetCourseId, false, false, RESOURCE_SCORM);
    if (scormContentsMap != null && scormContentsMap.size() > 0)
    {
      Iterator<Content> contentIterator = scormContentsMap.values().iterator();
      while (contentIterator.hasNext())
      {
        // check the instance name for the imported content and if different, replace with local instance name
        Content content = contentIterator.next();
        checkAndFixContentItem(content, dbInstanceName, persister);
      }
    }
    Map<Id, Content> nlnContentsMap = ccm.getCourseContent(targetCourseId, false, false, RESOURCE_NLN);
    if (nlnContentsMap != null && nlnContentsMap.size() > 0)
    {
      Iterator<Content> contentIterator = nlnContentsMap.values().iterator();
      while (contentIterator.hasNext())
      {
        // check the instance name for the imported content and if different, replace with local instance name
        Content content = contentIterator.next();
        checkAndFixContentItem(content, dbInstanceName, persister);
      }
    }
  }

  private void checkAndFixContentItem(Content content, String dbInstanceName, ContentDbPersister persister) throws PersistenceException, ValidationException
  {
    // get the content body and strip out the instance name in the URL
    String body = content.getBody().getText();
    int marker = body.indexOf(MultiTenancyPostCxEventHandler.BB_CONTENTPLAYER);
    if (marker < 0)
    {
      // no content player URL in the body, nothing to fix
      return;
    }
    int start = marker + MultiTenancyPostCxEventHandler.BB_CONTENTPLAYER.length();
    // The instance name is the text between "bb-cntplayer-" and the next '/'. In
    // "bb-cntplayer-abc/x" it is "abc"; with no '/' after the marker the item is left as it is.
    int end = body.indexOf('/', start);
    if (end < 0)
    {
      return;
    }
    String importedInstanceName = body.substring(start, end);
    if (!dbInstanceName.equals(importedInstanceName))
    {
      // reset the body using the correct instance name and persist
      body = body.replace(BB_CONTENTPLAYER + importedInstanceName + "/", BB_CONTENTPLAYER + dbInstanceName + "/");
      content.setBody(new FormattedText(body, content.getBody().getType()));
      persister.persist(content);
    }
  }

}
