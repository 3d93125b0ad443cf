/*
 * Exports a course's discussion conferences by passing the list to the package's setConferences
 * and returning the resulting entry. On any failure, including an argument that is not a List, the
 * error is logged and null is returned.
 */
package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackage;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.data.discussionboard.Conference;

import java.util.List;

public class ConferenceExModule extends ExModule
{

	public ConferenceExModule(CxPackage cxPackage, CxControl cxControl)
	{
		super(cxPackage, cxControl);
	}

	public PackageEntry doExport(Object obj)
	{
		PackageEntry pe = null;

		try
		{
			List<Conference> conferences = (List<Conference>) obj;
			pe = _cxPackage.setConferences(conferences);
		}
		catch (Exception e)
		{
			_cxControl.logError(e, "conferenceexmodule.perist.error");
		}

		return pe;
	}

}
