/*
 * Lists the known components, each carrying a resource bundle key that getDisplayName resolves
 * through CxUtil's bundle into the shown name. StatisticsEventHandler adds every constant except
 * Total to its list of individual components, in declaration order, before any other components it
 * has seen.
 */
package blackboard.apps.cx.event;

import blackboard.apps.cx.util.CxUtil;

/**
 * Enumeration of known components.
 */
public enum ComponentEnum implements Component
{
  /**
   * The declaration order here is the order values() returns, so it fixes the order in which
   * statistics list these components.
   */
  PackageDownload("component.pkgdownload"),
  Ppg("component.ppg"),
  CourseFiles("component.coursefiles"),
  Chalk("component.chalk"),
  ProxyTool("component.proxytool"),
  CourseSetting("component.crssettings"),
  CourseAppSetting("component.crsapp"),
  CourseNavSetting("component.crsnav"),
  CourseToc("component.toc"),
  ContentHandler("component.cnthandler"),
  User("component.users"),
  CourseMembership("component.crsmem"),
  CourseUpload("component.crsupload"),
  CourseModulePage("component.crsmodpage"),
  Group("component.groups"),
  GroupMembership("component.groupmem"),
  GroupUpload("component.groupupload"),
  GroupTool("component.groupapps"),
  Category("component.category"),
  // TODO: Figure out what to do with these assessment-related categories.
  AsiObject("component.asmt"), 
  ItemCategory("component.itemcategory"),
  AsmtCreationSetting("component.asmtcreationsetting"),
  Announcement("component.announcement"),
  Calendar("component.calentry"),
  Task("component.task"),
  BlogJournal("component.blogsjournals"),
  DiscussionBoard("component.dboard"),
  UserForumSetting("component.userforumsettings"),
  UserMessageState("component.usermsgstate"),
  StaffInformation("component.staffinfo"),
  Content("component.content"),
  GroupContent("component.groupcontent"),
  GroupAttempt("component.groupattempt"),
  AssessmentAttempt("component.asmtattempts"),
  Gradebook("component.gradebook"),
  LearnRubrics("component.learnRubrics"),
  RubricsAssocation("component.rubricsassociation"),
  NotificationRule("component.notificationrule"),
  NotificationStatus("component.notificationstatus"),
  AttemptFile("component.attemptfile"),
  GroupAttemptFile("component.groupattemptfile"),
  CourseAssessment("component.crsasmt"),
  CollaborationSession("component.collab"),
  Link("component.link"),
  CourseStatistics("component.crsstats"),
  ContentStatus("component.contentstatus"),
  AvailabilityRule("component.availabilityrules"),
  Glossary("component.glossary"),
  Messaging("component.messaging"),
  SubDocAssociation("component.subdocassociation"),
  StandardsAlignments("component.stdsalignments"),
  Cleanup("component.cleanup"),
  /**
   * Total is the one constant with an empty key, and StatisticsEventHandler leaves it out of the
   * individual component list.
   */
  Total("");

  /**
   * Enum constructors are implicitly private, and each constant above passes its own key.
   */
  ComponentEnum(String nameKey)
  {
    _nameKey = nameKey;
  }

  public String getDisplayName()
  {
    // The key is looked up on every call rather than cached, so the name depends on the bundle
    // CxUtil supplies at call time.
    return CxUtil.getBundle().getString(_nameKey);
  }

  /**
   * The null initializer runs before the constructor body, which then sets the key for every
   * constant.
   */
  private String _nameKey = null;
}
