package blackboard.apps.cx.module;

import blackboard.apps.cx.CxConfig;
import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackageProps;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.apps.cx.util.CxFieldTruncator;
import blackboard.data.assessment.CourseAssessment;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.assessment.CourseAssessmentDbPersister;

/**
 * This class represents the course assessment module that's used to import the CourseAssessment objects
 * into the LMS database.
 * 
 */
public class CourseAssessmentImModule extends ImModule {

    // class constructor
    public CourseAssessmentImModule (CxPackageProps cxPackageProps, CxControl cxControl, Id courseId)
    {
        super(cxPackageProps, cxControl, courseId);
    }

    
    //// ImModule interface methods ////////////////////////////////////////////

    /**
     * Used to import CourseAssessment object from the package into the target system.
     */
	@Override
    public void doImport (PackageEntry entry)
    {
		CourseAssessment obj = null;
		
        try {
            // cast the object to the particular resource type
            obj = (CourseAssessment)entry.getObj();
            
            // get a handle to the persistence manager
            BbPersistenceManager bbPm = _cxControl.getDbPm();
            
            // Any dependency on QTI assessment gets resolved here.
            obj.setQtiAssessmentId(_cxControl.processDependency(obj.getQtiAssessmentId()));
            // An unset id after dependency processing means the referenced QTI assessment was not
            // imported, so this record is skipped.
            boolean bError = (obj.getQtiAssessmentId().isSet() == false);
            if (bError == true) {
            	// Logged as an error only if the assessment was included as a test or survey;
            	// excluded assessments are expected to be missing.
            	if( _cxControl.getCxConfig().shouldInclude(CxConfig.Area.TEST, obj.getQtiAssessmentId().toExternalString()) == true ||
            		_cxControl.getCxConfig().shouldInclude(CxConfig.Area.SURVEY, obj.getQtiAssessmentId().toExternalString()) == true) {
            		_cxControl.logError("crsasmtimmodule.asmt.notlocated");
            	}
        		return;
            }
            // Strings are cut to column limits before persist so long values do not make the
            // insert fail.
            _cxControl.truncateStrings(obj, CxFieldTruncator.Type.CourseAssessmentEntry);
			
			// persist the extracted record
            CourseAssessmentDbPersister persister = (CourseAssessmentDbPersister) bbPm.getPersister("CourseAssessmentDbPersister");
            obj.setCourseId(_courseId);
			
			// The package id must be rebuilt before persist, because persist assigns the new
			// database id to the object.
			Id idBefore = _cxControl.getXmlPm().generateId(obj.getId().getDataType(), entry.getExternalIdentifier());
			persister.persist(obj, _cxControl.getConnection());

			// register the current Id, for the object, to the Id created/registered by the add() process
			_cxControl.getContext().registerReference(idBefore, obj.getId());

		} catch(Exception e) {
            _cxControl.logError(e, "crsasmtimmodule.persist.error");
        }
    }
	
}
