package blackboard.apps.cx.module;

import blackboard.apps.cx.CxConfig;
import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackage;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.data.assessment.CourseAssessment;
import blackboard.persist.Id;

/**
 * This class represents the course assessment module that's used to extract the CourseAssessment objects
 * for items within the package. This also verifies that the QTI assessments are present.
 * 
 */
public class CourseAssessmentExModule extends ExModule {

    // class constructor
    public CourseAssessmentExModule (CxPackage cxPackage, CxControl cxControl)
    {
        super(cxPackage, cxControl);
    }

    
    //// ExModule interface methods ////////////////////////////////////////////

    /**
     * Used to extract a CourseAssessment  object from the current course.
     */
	@Override
    public PackageEntry doExport (Object object)
    {
		PackageEntry entry = null;
		CourseAssessment obj = null;
		
		try {
            // cast the object to the particular resource type
			obj = (CourseAssessment)object;

			//prevent export if the QTI resource is no longer there.
			Id asiId = _cxControl.processDependency(obj.getQtiAssessmentId());
			
            // A null or unset id means the QTI assessment was not exported, so this course
            // assessment cannot be resolved on import and is dropped.
            boolean bError = (asiId == null || asiId.isSet() == false);
            if (bError == true) {
            	// The error is only logged when the assessment was selected for export as a test
            	// or a survey; otherwise the missing item is expected and skipped quietly.
            	if( _cxControl.getCxConfig().shouldInclude(CxConfig.Area.TEST, obj.getQtiAssessmentId().toExternalString()) == true ||
            		_cxControl.getCxConfig().shouldInclude(CxConfig.Area.SURVEY, obj.getQtiAssessmentId().toExternalString()) == true) {
            		_cxControl.logError("crsasmtexmodule.asmt.notlocated");
            	}
        		return (null);
            }

            // add the extracted record
			Id idBefore = obj.getId();
			entry = _cxPackage.addCourseAssessment(obj);
			
			// register the current Id, for the object, to the Id created/registered by the add() process
			Id extId = _cxControl.getXmlPm().generateId(idBefore.getDataType(), entry.getExternalIdentifier()); 
			_cxControl.getContext().registerReference(idBefore, extId);

		} catch(Exception e) {
            _cxControl.logError(e, "crsasmtexmodule.persist.error");
        }
        
		return (entry);
    }
	
}
