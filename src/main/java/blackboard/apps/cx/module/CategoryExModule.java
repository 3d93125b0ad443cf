/*
 * Exports a course's category list by passing it, as a raw List, to the package's setCategories.
 * It returns the resulting entry, or null after a logged failure.
 */
package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackage;
import blackboard.apps.cx.papi.PackageEntry;

import java.util.List;

public class CategoryExModule extends ExModule
{

	public CategoryExModule(CxPackage cxPackage, CxControl cxControl)
	{
		super(cxPackage, cxControl);
	}

	public PackageEntry doExport(Object obj)
	{
		PackageEntry pe = null;

		try
		{
			pe = _cxPackage.setCategories((List) obj);
		}
		catch (Exception e)
		{
			_cxControl.logError(e, "categoryexmodule.persist.error");
		}

		return pe;
	}

}
