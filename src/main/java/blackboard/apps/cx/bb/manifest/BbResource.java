/*
 * Wraps a manifest Resource to read and set its type string and to derive a data file name from
 * its identifier. The nested Type enum maps each known resource type to its external string, such
 * as "resource/x-bb-document", with X_Bb_Invalid holding null for anything unrecognised.
 * fromExternalString turns a manifest type string into a Type, and the other enum methods test or
 * return that string.
 */
package blackboard.apps.cx.bb.manifest;

import blackboard.apps.cx.manifest.Resource;
import blackboard.util.StringUtil;

public class BbResource {

    public static enum Type{
        X_Bb_Document("resource/x-bb-document"),
        X_Bb_StaffInfo("resource/x-bb-staffinfo"),
        X_Bb_Announcement("resource/x-bb-announcement"),
        X_Bb_Task("resource/x-bb-task"),
        X_Bb_Event("resource/x-bb-event"),
        X_Bb_Quiz("assessment/x-bb-quiz"),
        X_Bb_Pool("assessment/x-bb-pool"),
        X_Bb_Survey("assessment/x-bb-survey"),
        X_Bb_CourseSetting("course/x-bb-coursesetting"),
        X_Bb_User("course/x-bb-user"),
        X_Bb_Group("course/x-bb-group"),
        X_Bb_DiscussionBoard("resource/x-bb-discussionboard"),
        X_Bb_Calendar("resource/x-bb-calendar"),
        X_Bb_TrackingInfo("course/x-bb-trackinginfo"),
        X_Bb_ExternalLink("resource/x-bb-externallink"),
        X_Bb_CourseMembership("membership/x-bb-coursemembership"),
        X_Bb_GroupMembership("membership/x-bb-groupmembership"),
        X_Bb_CourseToc("course/x-bb-coursetoc"),
        X_Bb_Link("resource/x-bb-link"),
        X_Bb_QtiPool("assessment/x-bb-qti-pool"),
        X_Bb_QtiTest("assessment/x-bb-qti-test"),
        X_Bb_QtiSurvey("assessment/x-bb-qti-survey"),
        X_Bb_Gradebook("course/x-bb-gradebook"),
        X_Bb_CourseAssessment("course/x-bb-courseassessment"),
        X_Bb_GroupUpload("course/x-bb-groupupload"),
        X_Bb_AvailGroupTool("course/x-bb-availgrouptool"),
        X_Bb_CollabSession("course/x-bb-collabsession"),
        X_Bb_CourseAppSetting("course/x-bb-courseappsetting"),
        X_Bb_CourseNavSetting("course/x-bb-coursenavsetting"),
        X_Bb_CourseUpload("course/x-bb-courseupload"),
        X_Bb_AttemptFiles("course/x-bb-attemptfiles"),
        X_Bb_GroupContent("course/x-bb-groupcontent"),
        X_Bb_GroupAttempt("course/x-bb-groupattempt"),
        X_Bb_GroupAttemptFiles("course/x-bb-groupattemptfiles"),
        X_Bb_Conference("resource/x-bb-conference"),
        X_Bb_TaskProgress("resource/x-bb-taskprogress"),
        X_Bb_QtiAttempt("assessment/x-bb-qti-attempt"),
        X_Bb_TrackingEvent("course/x-bb-trackingevent"),
        X_Bb_ReviewStatus("course/x-bb-review-status"),
        X_Bb_AvailabilityRule("course/x-bb-availability-rule"),
        X_Bb_Category("course/x-bb-category"),
        X_Bb_ItemCategory("course/x-bb-itemcategory"),
        X_Bb_CourseAsmtSettings("course/x-bb-courseassessmentcreationsettings"),
        X_Bb_UserForumSettings("discussionboard/x-bb-userforumsettings"),
        X_Bb_ContentHandler("course/x-bb-contenthandler"),
        X_Bb_UserMessageState("discussionboard/x-bb-usermsgstate"),
        X_Bb_NotificationRule("course/x-bb-notificationrule"),
        X_Bb_NotificationStatus("course/x-bb-notificationstatus"),
        X_Bb_CourseModulePages("course/x-bb-coursemodulepages"),
        X_Bb_Blog("resource/x-bb-blog"),
        X_Bb_ProxyToolInstance("course/x-bb-proxytoolinstance"),
        X_Bb_SubDocAssociation("course/x-bb-subdocassociation"),
        X_Bb_StdsAlignments("course/x-bb-stdsalignments"),
        X_Bb_LearnRubrics("course/x-bb-rubrics"),
        X_Bb_CrsRubAssociation("course/x-bb-crsrubricassocation"),
        /**
         * Sentinel with no string: toExternalString returns null, isValid is false and
         * matchesExternalString never matches it.
         */
        X_Bb_Invalid(null);
        
        Type(String resourceStr)
        {
            _resourceStr = resourceStr;
        }
        
        public String toExternalString()
        {
            return _resourceStr;
        }
        
        /**
         * Case-sensitive, unlike fromExternalString: "RESOURCE/X-BB-LINK" matches nothing here but
         * maps to X_Bb_Link there.
         */
        public boolean matchesExternalString( String type )
        {
            return(_resourceStr != null && _resourceStr.equals(type));
        }
        
        public boolean isValid()
        {
            return(_resourceStr != null);
        }
        
        /**
         * Returns the first value, in declaration order, whose string equals str ignoring case;
         * strings StringUtil.isEmpty treats as empty, and unknown strings, give X_Bb_Invalid
         * rather than null. X_Bb_Invalid is never found by the loop, since equalsIgnoreCase with a
         * null argument is false.
         */
        public static Type fromExternalString(String str)
        {
            Type result = X_Bb_Invalid;
            
            if(StringUtil.isEmpty(str))
            {
                ;
            }
            else
            {
                for( Type type : Type.values() )
                {
                    if(str.equalsIgnoreCase(type.toExternalString()))
                    {
                        result = type;
                        break;
                    }
                }
            }
            return result;
        }
        
        private String _resourceStr = null;
    }
    
    private Resource _res = null;
    
    /**
     * The wrapper keeps the given resource itself, so setType changes it in place; with a null res
     * the accessors throw NullPointerException.
     */
    public BbResource(Resource res)
    {
        _res = res;
    }
    
    public String getType()
    {
        return _res.getType();
    }
    
    public void setType(String type)
    {
        _res.setType(type);
    }
    
    
    public Resource getResource()
    {
        return _res;
    }
    
    public String getDataFileName()
    {
        // Example: identifier res00001 gives "res00001.dat"; a null identifier gives "null.dat"
        // through string concatenation.
        return _res.getIdentifier() + ".dat";
    }
    
}
