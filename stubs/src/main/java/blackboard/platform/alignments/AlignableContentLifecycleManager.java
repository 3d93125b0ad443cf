// Stand-in for the host's alignable content lifecycle manager. The stand-in's alignable content items point only
// at course objects (content, forums, blogs, grade columns...), never at external references, so there are no
// alignments to external references to clean.
package blackboard.platform.alignments;

import blackboard.persist.Id;

public class AlignableContentLifecycleManager
{
    public void cleanAlignmentsToExtRef(Id courseId)
    {
    }
}
