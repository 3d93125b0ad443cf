// Stand-in for the host's module page XML persister.
package blackboard.platform.modulepage.integration;

import blackboard.persist.impl.xml.GenericXmlPersister;

public class CourseModulePageXmlPersister extends GenericXmlPersister<CourseModulePage>
{
}
