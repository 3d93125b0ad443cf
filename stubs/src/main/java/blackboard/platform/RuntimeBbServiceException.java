// Stand-in for the host's unchecked service failure.
package blackboard.platform;

import blackboard.base.NestedRuntimeException;

public class RuntimeBbServiceException extends NestedRuntimeException
{
}
