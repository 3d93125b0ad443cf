// Stand-in for the host's course conversion contract: converts one course from its package.
package blackboard.platform.integration.service;

import blackboard.persist.Id;
import blackboard.platform.integration.exchange.CourseContentPackageXO;
import blackboard.platform.log.Log;

public interface ICourseConversion
{
    void execute(Id courseId, CourseContentPackageXO conversionStream, Log auditLog) throws Exception;
}
