// Stand-in for the host's "has an id" contract.
package blackboard.data;

import blackboard.persist.Id;

public interface Identifiable
{
    Id getId();
}
