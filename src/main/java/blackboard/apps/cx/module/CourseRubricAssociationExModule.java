package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackage;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.data.rubric.CourseRubricAssociation;

import java.util.List;

/**
 * Exports course rubric associations
 */
public class CourseRubricAssociationExModule extends ExModule
{
	/**
	 * Constructor
	 * 
	 * @param cxPackage
	 * @param cxControl
	 */
	public CourseRubricAssociationExModule(CxPackage cxPackage, CxControl cxControl)
	{
		super(cxPackage, cxControl);
	}
	
	/**
	 * Exports the course rubric association for the target course
	 * 
	 * @param obj The objects passed to the export module
	 * 
	 * @return The package entry
	 */
	public PackageEntry doExport(Object obj)
	{
		// On a failed cast or package write, the error is logged rather than thrown and null is
		// returned. Callers must handle a null entry.
		PackageEntry entry = null;
		
		try
		{
			List<CourseRubricAssociation> lstCRAssociation = (List<CourseRubricAssociation>) obj;
			
			entry = _cxPackage.setCourseRubricAssociation(lstCRAssociation);
		}
		catch (Exception e)
		{
			_cxControl.logError(e, "learnrubricassociationexmodule.persist.error");
		}
		
		return (entry);
	}
}
