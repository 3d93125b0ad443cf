// Stand-in for the host's course integration manager. convertCourse takes the course's package, the first
// file (by name) in the folder <home>/integration/<integrationId>/<courseId>/ of the integration that the
// host's conversion page names, and hands it to the course conversion registered at the extension point
// blackboard.platform.courseConversion. The conversion options (package formats the host would convert first)
// do not change what the stand-in does.
package blackboard.platform.integration.service;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.exchange.CourseContentPackageXO;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogService;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;

public class CourseIntegrationManagerEx
{
    public enum CourseConversionOption
    {
        ConvertEpack,
        ConvertXlist,
        AlreadyMarkedInConversion
    }

    private String _integrationId;

    CourseIntegrationManagerEx()
    {
    }

    public void convertCourse(Id courseId, Log auditLog, CourseConversionOption[] options) throws Exception
    {
        Course course = CourseDbLoader.Default.getInstance().loadById(courseId);
        File pkg = findPackage(course.getCourseId());
        Collection<ICourseConversion> conversions =
                ExtensionRegistryFactory.getInstance().getExtensions("blackboard.platform.courseConversion");
        if (conversions.isEmpty())
        {
            throw new IntegrationException("No course conversion is registered (blackboard.platform.courseConversion)");
        }
        auditLog.log("Converting course " + course.getCourseId() + " from " + pkg, LogService.Verbosity.INFORMATION);
        conversions.iterator().next().execute(courseId, new CourseContentPackageXO(pkg), auditLog);
    }

    /** The integration whose courses the host's conversion page converts; the launcher sets it, as that page does. */
    public void setIntegrationId(String integrationId)
    {
        _integrationId = integrationId;
    }

    private File findPackage(String courseId) throws IntegrationException
    {
        File dir = new File(ConfigurationServiceFactory.getInstance().getBlackboardDir(), "integration/" + _integrationId + "/" + courseId);
        File[] files = dir.listFiles(File::isFile);
        if (files == null || files.length == 0)
        {
            throw new IntegrationException("No package to convert for course " + courseId + " in " + dir);
        }
        Arrays.sort(files);
        return files[0];
    }
}
