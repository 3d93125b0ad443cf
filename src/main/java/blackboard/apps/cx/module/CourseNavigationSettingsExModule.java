package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackage;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.data.navigation.CourseNavigationItem;

import java.util.List;

/**
 * Exports course navigation settings
 */
public class CourseNavigationSettingsExModule extends ExModule
{
	/**
	 * Constructor
	 * 
	 * @param cxPackage The package to export
	 * @param cxControl The cx control
	 */
	public CourseNavigationSettingsExModule(CxPackage cxPackage, CxControl cxControl)
	{
		super(cxPackage, cxControl);
	}

	/**
	 * Exports the course navigation settings
	 * 
	 * @param obj The content object to export
	 * @return The package entry exported
	 */
	public PackageEntry doExport(Object obj)
	{
		// On a failed cast or package write, the error is logged rather than thrown and null is
		// returned. Callers must handle a null entry.
		PackageEntry entry = null;

		try
		{
			List<CourseNavigationItem> list = (List<CourseNavigationItem>) obj;
			entry = _cxPackage.setCourseNavigationSettings(list);
		}
		catch (Exception e)
		{
			_cxControl.logError(e, "crsnavexmodule.persist.error");
		}

		return (entry);
	}
}
