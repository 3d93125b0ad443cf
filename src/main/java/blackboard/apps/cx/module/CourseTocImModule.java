package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackageProps;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.apps.cx.util.CxUtil;
import blackboard.apps.cx.util.Legacy;
import blackboard.data.ValidationException;
import blackboard.data.content.ContentFolder;
import blackboard.data.navigation.CourseToc;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentDbPersister;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.persist.navigation.CourseTocDbLoader;
import blackboard.persist.navigation.CourseTocDbPersister;
import blackboard.util.ExceptionUtil;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Import module for CourseToc objects.
 * 
 *  The following steps are involved for each object in the export package:
 *    1) Invoke doImport which will in turn perform the following steps:
 *       (i) Determine if the object should be imported or overlayed.
 *      (ii) Persist the CourseToc objects using the it's persister and save the 
 *           old and new Id in the import context.
 *       
 */
public class CourseTocImModule extends ImModule
{
    /**
     * Foreign key name checked in doImport's catch block; a violation of this constraint on a
     * legacy navigation item is logged as a warning rather than an error.
     */
    private static final String STR_FK_NAME = "course_toc_fk2";

    // Capture if entry point has been set for this course
    private boolean _bSetEntryPoint = false;
    /**
     * Maps package labels to their design template equivalents; replaced in the constructor, so
     * the empty map here is only a default.
     */
    private Map<String, String> _tocLocaleMap = new HashMap<String, String>();

    /**
     * Standard constructor.
     */
    public CourseTocImModule(CxPackageProps cxPackageProps, CxControl cxControl, Id courseId)
    {
        super(cxPackageProps, cxControl, courseId);
        _tocLocaleMap = CxUtil.initDesignTemplateMapping(cxControl);
    }

    /**
     * @see blackboard.apps.cx.module.ImModule#doImport(blackboard.apps.cx.papi.PackageEntry)
     */
    @Override
    public void doImport(PackageEntry entry)
    {
        CourseToc tocInPackage = null;

        try
        {
            tocInPackage = (CourseToc)entry.getObj();
            
            if(!CxUtil.shouldIncludeCourseToc(_cxControl, tocInPackage))
            {
                return;
            }

            BbPersistenceManager bbPm = _cxControl.getDbPm();
            CourseTocDbLoader loader = 
                (CourseTocDbLoader)bbPm.getLoader("CourseTocDbLoader");
            
            CourseTocDbPersister persister = 
                (CourseTocDbPersister)bbPm.getPersister("CourseTocDbPersister");
            
            // first determine if a matching toc exists in the system
            CourseToc tocInSystem = null;
    
            // if no instance found on the system yet, simply persist it
            boolean bFoundToc = false;
            int nIndex = 0;
            String strTocLabel = null;

	          // Only CONTENT targets are matched against existing tocs by label; every other
	          // target type always falls through and is persisted as new.
	          if(tocInPackage.getTargetType() == CourseToc.Target.CONTENT)
	          {
	              // Tries the label, then label1, label2 and so on until either no toc with that
	              // label exists or one with the same target type is found. With "Course
	              // Documents" taken by a LINK toc, the next try is "Course Documents1".
	              do
	              {
	              	strTocLabel = tocInPackage.getPersistentLabel() + (nIndex == 0 ? "" : String.valueOf(nIndex));
	                // Only the unsuffixed label is translated through the template map; suffixed
	                // candidates keep the package label.
	                if(nIndex == 0)
	                    strTocLabel = CxUtil.matchLabelAgainstTemplate(strTocLabel, _tocLocaleMap);
	                
	                try
	                {
	                    //load by label if target type is CONTENT
	                    tocInSystem = loader.loadByCourseIdAndLabel(_courseId, strTocLabel, _cxControl.getConnection());
	                }
	                catch(KeyNotFoundException knfe)
	                {
	                    // The first free label becomes the toc's label, so a new toc never
	                    // collides with an existing one in this course.
	                    tocInPackage.setLabel(strTocLabel);
	                    break;
	                }
	    
	                // doMatch compares only target type, so any existing CONTENT toc with this
	                // label is reused.
	                if(doMatch(tocInSystem, tocInPackage))
	                {
	                    bFoundToc = true;
	                    
	                    // The old id is built from the entry's external identifier, and matches
	                    // the id used on the persist path below.
	                    Id idBefore = _cxControl.getXmlPm().generateId(tocInPackage.getId().getDataType(), entry.getExternalIdentifier());
	                    _cxControl.getContext().registerReference(idBefore, tocInSystem.getId());
	                    
	                    // Overlay the package toc with the one already in the system
	                    tocInPackage.setId(tocInSystem.getId());
	                    // Course and content ids are also taken from the existing toc, so no new
	                    // top folder is created for an overlaid toc.
	                    tocInPackage.setCourseId(tocInSystem.getCourseId());
	                    tocInPackage.setContentId(tocInSystem.getContentId());
	                    break;
	                }
	                
	                nIndex++;
	            } while(true);
	            
	          }
            // persist the new object if no match found
            if(!bFoundToc)
            {
                // fix course id to match this course
                tocInPackage.setCourseId(_courseId);

                // don't set the entry point on the imported toc if it has
                // already been set for this course
                if(_bSetEntryPoint)
                    tocInPackage.setIsEntryPoint(false);
    
                // Create any top level folders or staff info if required
                processTopFolderReqs(bbPm, tocInPackage);
    
                // Generated before persist, which replaces the toc's id with the new database id.
                Id idBefore = _cxControl.getXmlPm().generateId(tocInPackage.getId().getDataType(), entry.getExternalIdentifier());
    
                persister.persist(tocInPackage, _cxControl.getConnection());
                // add entry to the context maps
                _cxControl.getContext().registerReference(idBefore, tocInPackage.getId());
                
                // LINK tocs are recorded by label so their referrers can be resolved later in the
                // import.
                if (tocInPackage.getTargetType() == CourseToc.Target.LINK)
                    _cxControl.getCxState().registerLinkReferrer(tocInPackage.getId(), tocInPackage.getLabel());
            }
    
            // Decide whether to set the entry point
            if(!_bSetEntryPoint && tocInPackage.getIsEntryPoint())
            {
                // Only the first entry-point toc in the import sets the course entry point; later
                // ones are cleared before persist or skipped here.
                setEntryPoint(bbPm, tocInPackage);
                _bSetEntryPoint = true;
            }
        }
        catch(Exception e)
        {
            // A null toc means the entry's object could not be read or cast, so no label is
            // available for the message.
            if(tocInPackage != null)
            {
                boolean bWarning = ExceptionUtil.isSqlConstraintViolation(e, STR_FK_NAME);
                
                // A course_toc_fk2 violation on a known legacy navigation item is downgraded to a
                // warning; any other failure is logged as an error.
                if(bWarning && Legacy.getInstance().checkNavItem(tocInPackage.getInternalHandle()))
                {
                    _cxControl.logWarning("crstocimmodule.legacynav.warning", tocInPackage.getInternalHandle());
                }
                else
                    _cxControl.logError(e, "crstocimmodule.persist.error", tocInPackage.getPersistentLabel());
            }
            else
                _cxControl.logError(e, "crstocimmodule.persist.record.error");
        }
    }

    /**
     * Two tocs match when their target types are equal; labels are compared by the caller.
     */
    private boolean doMatch(CourseToc toc1, CourseToc toc2)
    {
        if(toc1.getTargetType() != toc2.getTargetType())
            return false;
        else
            return true;
    }
    
    private void processTopFolderReqs(BbPersistenceManager bbPm, CourseToc obj)
        throws PersistenceException, ValidationException
    {
        // A CONTENT toc gets a new top-level folder titled with the template-mapped label, and the
        // toc is pointed at it. This must run before the toc is persisted so its content id is
        // set.
        if(obj.getTargetType() == CourseToc.Target.CONTENT)
        {
            ContentFolder folder = new ContentFolder();
            folder.setCourseId(_courseId);
            folder.setTitle(CxUtil.matchLabelAgainstTemplate(obj.getPersistentLabel(), _tocLocaleMap));
            folder.setParentId(Id.UNSET_ID);
            
            ContentDbPersister cPersister = 
                (ContentDbPersister)bbPm.getPersister("ContentDbPersister");

            cPersister.persist(folder, _cxControl.getConnection());

            // Update the content id on the toc
            obj.setContentId(folder.getId());
        }
        else if(obj.getTargetType() == CourseToc.Target.STAFF_INFO)
        {
            // Called for its side effect; the trailing true appears to create the staff info top
            // folder when missing. The returned id is not used.
            CxUtil.getStaffInfoTopFolderId(_cxControl, _courseId, true);
        }
    }
    
    private void setEntryPoint(BbPersistenceManager bbPm, CourseToc courseToc)
    {
        // Set the entry point in the database 
        try
        {
            // The stored procedure is given the persistent label, not the possibly suffixed
            // display label.
            SetEntryPointQuery query = new SetEntryPointQuery(_courseId, courseToc.getPersistentLabel());
            bbPm.runDbQuery(query, _cxControl.getConnection());
        }
        catch(Exception e)
        {
            // Failure to set the entry point does not abort the toc import; it is logged at info
            // level with the exception.
            _cxControl.logInfo("crstocimmodule.update.entrypoint");
            _cxControl.logException(e);
        }
    }

    private static class SetEntryPointQuery extends StoredProcedureQuery
    {
        private Id _courseId = null;
        
        private String _tocLabel = null;

        public SetEntryPointQuery(Id courseId, String tocLabel)
        {
            super("fix_course_toc");
            _courseId = courseId;
            _tocLabel = tocLabel;
            // Parameter names must match those resolved by getColumnPosition in marshallParams.
            addInputParameter("crsmain_pk1");
            addInputParameter("label");
        }

        protected void marshallParams(CallableStatement stmt) throws SQLException
        {
            Bb5Util.setId(stmt, getColumnPosition("crsmain_pk1"), _courseId);
            DbUtil.setString(stmt, getColumnPosition("label"), _tocLabel);
        }
    }
}
