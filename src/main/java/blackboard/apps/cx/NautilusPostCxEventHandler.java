/*
 * After an import or restore, starts a Discovery notification blitz for the target course. An
 * IMPORT sends CONTENT data and a RESTORE sends CONTENT_AND_ENROLLMENT, each with a localized
 * source name, the host name and the command-line flag. Any other operation is logged and raised
 * as a DiscoveryException. Any exception is logged with the course id and rethrown to the caller.
 */
package blackboard.apps.cx;

import blackboard.persist.Id;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.nautilus.DiscoveryException;
import blackboard.platform.nautilus.internal.NautilusBlitzConfig;
import blackboard.platform.nautilus.service.impl.NautilusToolbox;
import blackboard.platform.nautilus.service.internal.InternalDiscoveryManager;
import blackboard.platform.nautilus.service.internal.InternalDiscoveryManagerFactory;

public class NautilusPostCxEventHandler implements CxEventListener
{
	@Override
  public void importRestoreCompleted(Id targetCourseId, CxConfig config) throws Exception
  {	  
		try
		{
			// The "copy" bundle supplies the localized label that identifies the source of the
			// change.
			BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("copy");
			
			//initialize attributes with null in case we detect an invalid import/restore situation
			String sourceName = "";
			InternalDiscoveryManager.BlitzDataType dataType = null;
			
			if ( config.getOperation().equals(CxConfig.Operation.IMPORT))
			{        
				dataType = InternalDiscoveryManager.BlitzDataType.CONTENT;
				
				// A course conversion uses the conversion label instead of the import label. The
				// same rule applies to restore.
				String resourceKey = 
					config.getIsCourseConversion() ?
							"cx.op.course.conversion" :
								"cx.op.import";
				sourceName = bundle.getString(resourceKey);
			}
			else if ( config.getOperation().equals(CxConfig.Operation.RESTORE))
			{
				dataType = InternalDiscoveryManager.BlitzDataType.CONTENT_AND_ENROLLMENT;
				
				String resourceKey = 
					config.getIsCourseConversion() ?
							"cx.op.course.conversion" :
								"cx.op.restore";
				sourceName = bundle.getString(resourceKey);		
			}
			else
			{
				// Other operations are logged here, then logged again with the course id by the
				// outer catch before being rethrown.
				NautilusToolbox.logError( "Invalid Cx operation detected in " +
						"NautilusPostCxEventHandler.importRestoreCompleted()." +
						"  Operation: " + config.getOperation(), null );
				throw  new DiscoveryException("Invalid Cx operation detected in " +
						"NautilusPostCxEventHandler.importRestoreCompleted()." +
						"  Operation: " + config.getOperation());
			}
			
			//if only the data type was set, notify Discovery.  This does not happen
			//if the import/restore operation was detected to be invalid.
			if ( dataType != null )
			{
				NautilusBlitzConfig blitzconfig = new NautilusBlitzConfig(targetCourseId.toExternalString(),
						dataType.getName(),
						config.getHostName(),
						sourceName,
						config.getIsCommandLineRequest());   
				// This line is reached only for IMPORT or RESTORE, because every other operation
				// throws before it.
				InternalDiscoveryManagerFactory.getInstance().initiateNotificationBlitz(blitzconfig);	
			}
		}
		catch (Exception e)
		{
			NautilusToolbox.logError( "Exception in handling Import/Restore Notifications in NautilusPostCxEventHandler for course: " + 
					targetCourseId.toExternalString(), e );
			// Rethrowing lets the caller see that the notification failed.
			throw e;
		}
  }  

}
