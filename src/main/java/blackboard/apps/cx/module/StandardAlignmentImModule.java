package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackageProps;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.persist.Id;
import blackboard.platform.align.Alignment;
import blackboard.platform.align.impl.AlignableContentDAO;
import blackboard.platform.align.impl.ContentAlignmentDAO;
import blackboard.platform.learningstandard.persist.AlignableContentWithAlignments;

import java.util.List;

/**
 * This class imports standards and alignments.
 *
 */
public class StandardAlignmentImModule extends ImModule
{
    /**
     * Constructor.
     *
     * @param cxPackageProps CxPackageProps
     * @param cxControl CxControl
     * @param courseId Id
     */
    public StandardAlignmentImModule(CxPackageProps cxPackageProps, CxControl cxControl, Id courseId)
    {
        super(cxPackageProps, cxControl, courseId);
    }

    /* (non-Javadoc)
     * @see blackboard.apps.cx.module.ImModule#doImport(blackboard.apps.cx.papi.PackageEntry)
     */
    @SuppressWarnings("unchecked")
	public void doImport(PackageEntry entry)
    {
        List<AlignableContentWithAlignments> alignableContents =
            (List<AlignableContentWithAlignments>)entry.getObj();

        for (AlignableContentWithAlignments alignableContent : alignableContents)
        {
            // Ids must be translated before the orphan check, since an item whose targets did not
            // map is orphaned.
            translateIds(alignableContent);

            if (!alignableContent.isOrphaned())
            {
                // The content row is persisted first so that its new id exists before each
                // alignment is linked to it.
                alignableContent.setCourseId(_courseId);

                AlignableContentDAO.getInstance().persist(alignableContent);

                for (Alignment<String> alignment : alignableContent.getAllAlignmentsToRestore()) {
                    alignment.setAlignableContentId(alignableContent.getId());
                    ContentAlignmentDAO.getInstance().addAlignmentByBatchUID(alignment);
                }
            }
        }
    }

    /**
     * Translate Ids in the given AlignableContentWithAlignments to new Ids.
     * 
     * @param alignableContent
     */
    private void translateIds(AlignableContentWithAlignments alignableContent)
    {
        alignableContent.setAsiObjectId(toNewId(alignableContent.getAsiObjectId()));
        alignableContent.setBlogId(toNewId(alignableContent.getBlogId()));
        alignableContent.setCourseContentId(toNewId(alignableContent.getCourseContentId()));
        alignableContent.setForumId(toNewId(alignableContent.getForumId()));
        alignableContent.setGradableItemId(toNewId(alignableContent.getGradableItemId()));
        alignableContent.setMessageId(toNewId(alignableContent.getMessageId()));
    }

    /**
     * Translate the given Id to a new Id using the CxControl, or null if given Id is not valid.
     * 
     * @param oldId
     * @return Id
     */
    private Id toNewId(Id oldId)
    {
        if (!Id.isValid(oldId)) {
            return null;
        }

        return _cxControl.processDependency(oldId);
    }
}
