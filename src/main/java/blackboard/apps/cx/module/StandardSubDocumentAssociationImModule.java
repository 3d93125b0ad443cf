package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackageProps;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.platform.learningstandard.LearningStandardManagerEx;
import blackboard.platform.learningstandard.LearningStandardManagerExFactory;

import java.util.List;

/**
 * Imports Alignable SubDocument Associations for a given course.
 * These associations link individual subdoc_ids, that are associated to individual content items, 
 * to course-level alignable docs associated to the course.
 *
 */
public class StandardSubDocumentAssociationImModule extends ImModule
{
    /**
     * Constructor.
     *
     * @param cxPackageProps CxPackageProps
     * @param cxControl CxControl
     * @param courseId Id
     */
    public StandardSubDocumentAssociationImModule(CxPackageProps cxPackageProps, CxControl cxControl, Id courseId)
    {
        super(cxPackageProps, cxControl, courseId);
    }

    /* (non-Javadoc)
     * @see blackboard.apps.cx.module.ImModule#doImport(blackboard.apps.cx.papi.PackageEntry)
     */
    @SuppressWarnings("unchecked")
	public void doImport(PackageEntry entry)    
    {
        try
        {
            LearningStandardManagerEx manager = LearningStandardManagerExFactory.getInstance();
            List<String> batchUids = (List<String>)entry.getObj();
            
            for(String batchUid : batchUids)
            {
                try
                {
                    manager.addAssociationFromTrustedContext(_courseId, batchUid);
                }
                catch (KeyNotFoundException e)
                {
                    _cxControl.logWarning(e, "subdocassociationimmodule.persist.association.error", batchUid);
                }
            }
        }
        catch (Exception ex)
        {
            _cxControl.logError(ex, "subdocassociationimmodule.persist.error");
        }
    }
}
