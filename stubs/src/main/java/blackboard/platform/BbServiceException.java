// Stand-in for the host's checked service failure.
package blackboard.platform;

import blackboard.base.NestedException;

public class BbServiceException extends NestedException
{
}
