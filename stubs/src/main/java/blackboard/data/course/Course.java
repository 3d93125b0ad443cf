// Stand-in for the host's course bean (a course or an organization): its values in the attribute map.
package blackboard.data.course;

import blackboard.base.BbEnum;
import blackboard.data.BbFile;
import blackboard.data.BbObject;
import blackboard.data.registry.Registry;
import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Calendar;

public class Course extends BbObject
{
    public static final DataType DATA_TYPE = new DataType(Course.class);

    public static final class ServiceLevel extends BbEnum
    {
        private ServiceLevel(String name) { super(name); }

        public static final ServiceLevel FULL = new ServiceLevel("FULL");
        public static final ServiceLevel COMMUNITY = new ServiceLevel("COMMUNITY");
    }

    public static final class NavStyle extends BbEnum
    {
        private NavStyle(String name) { super(name); }

        public static final NavStyle BUTTON = new NavStyle("BUTTON");
        public static final NavStyle TEXT = new NavStyle("TEXT");
    }

    public static final class DurationType extends BbEnum
    {
        private DurationType(String name) { super(name); }

        public static final DurationType CONTINUOUS = new DurationType("CONTINUOUS");
        public static final DurationType DATE_RANGE = new DurationType("DATE_RANGE");
        public static final DurationType FIXED_NUM_DAYS = new DurationType("FIXED_NUM_DAYS");
    }

    public static final class EnrollmentType extends BbEnum
    {
        private EnrollmentType(String name) { super(name); }

        public static final EnrollmentType INSTRUCTOR_LED = new EnrollmentType("INSTRUCTOR_LED");
        public static final EnrollmentType SELF_ENROLLMENT = new EnrollmentType("SELF_ENROLLMENT");
        public static final EnrollmentType EMAIL_ENROLLMENT = new EnrollmentType("EMAIL_ENROLLMENT");
    }

    public static final class PaceType extends BbEnum
    {
        private PaceType(String name) { super(name); }

        public static final PaceType INSTRUCTOR_LED = new PaceType("INSTRUCTOR_LED");
        public static final PaceType SELF_PACED = new PaceType("SELF_PACED");
    }

    public String getCourseId() { return _bbAttributes.getString("CourseId"); }
    public void setCourseId(String value) { _bbAttributes.setString("CourseId", value); }
    public String getBatchUid() { return _bbAttributes.getString("BatchUid"); }
    public void setBatchUid(String value) { _bbAttributes.setString("BatchUid", value); }
    public Id getDataSourceId() { return _bbAttributes.getSafeId("DataSourceId"); }
    public String getTitle() { return _bbAttributes.getString("Title"); }
    public void setTitle(String value) { _bbAttributes.setString("Title", value); }
    public String getDescription() { return _bbAttributes.getString("Description"); }
    public void setDescription(String value) { _bbAttributes.setString("Description", value); }
    public ServiceLevel getServiceLevelType() { return (ServiceLevel) _bbAttributes.getBbEnum("ServiceLevelType"); }
    public void setServiceLevelType(ServiceLevel value) { _bbAttributes.setBbEnum("ServiceLevelType", value); }
    public boolean isOrganization() { return getServiceLevelType() == ServiceLevel.COMMUNITY; }
    public NavStyle getNavStyle() { return (NavStyle) _bbAttributes.getBbEnum("NavStyle"); }
    public void setNavStyle(NavStyle value) { _bbAttributes.setBbEnum("NavStyle", value); }
    public boolean getIsNavCollapsible() { return _bbAttributes.getSafeBoolean("IsNavCollapsible"); }
    public void setIsNavCollapsible(boolean value) { _bbAttributes.setBoolean("IsNavCollapsible", value); }
    public String getNavColorFg() { return _bbAttributes.getString("NavColorFg"); }
    public void setNavColorFg(String value) { _bbAttributes.setString("NavColorFg", value); }
    public String getNavColorBg() { return _bbAttributes.getString("NavColorBg"); }
    public void setNavColorBg(String value) { _bbAttributes.setString("NavColorBg", value); }
    public BbFile getBannerImageFile() { return (BbFile) _bbAttributes.getObject("BannerImageFile"); }
    public void setBannerImageFile(BbFile value) { _bbAttributes.setObject("BannerImageFile", value); }
    public Id getButtonStyleId() { return _bbAttributes.getSafeId("ButtonStyleId"); }
    public void setButtonStyleId(Id value) { _bbAttributes.setId("ButtonStyleId", value); }
    public ButtonStyle getButtonStyle() { return (ButtonStyle) _bbAttributes.getBbObject("ButtonStyle"); }
    public Id getClassificationId() { return _bbAttributes.getSafeId("ClassificationId"); }
    public void setClassificationId(Id value) { _bbAttributes.setId("ClassificationId", value); }
    public Classification getClassification() { return (Classification) _bbAttributes.getBbObject("Classification"); }
    public Id getCartridgeId() { return _bbAttributes.getSafeId("CartridgeId"); }
    public void setCartridgeId(Id value) { _bbAttributes.setId("CartridgeId", value); }
    public Cartridge getCartridge() { return (Cartridge) _bbAttributes.getBbObject("Cartridge"); }
    public void setCartridge(Cartridge value) { _bbAttributes.setBbObject("Cartridge", value); }
    public String getLocale() { return _bbAttributes.getString("Locale"); }
    public void setLocale(String value) { _bbAttributes.setString("Locale", value); }
    public boolean getIsLocaleEnforced() { return _bbAttributes.getSafeBoolean("IsLocaleEnforced"); }
    public void setIsLocaleEnforced(boolean value) { _bbAttributes.setBoolean("IsLocaleEnforced", value); }
    public boolean getIsAvailable() { return _bbAttributes.getSafeBoolean("IsAvailable"); }
    public void setIsAvailable(boolean value) { _bbAttributes.setBoolean("IsAvailable", value); }
    public boolean getAllowGuests() { return _bbAttributes.getSafeBoolean("AllowGuests"); }
    public void setAllowGuests(boolean value) { _bbAttributes.setBoolean("AllowGuests", value); }
    public boolean getAllowObservers() { return _bbAttributes.getSafeBoolean("AllowObservers"); }
    public void setAllowObservers(boolean value) { _bbAttributes.setBoolean("AllowObservers", value); }
    public DurationType getDurationType() { return (DurationType) _bbAttributes.getBbEnum("DurationType"); }
    public void setDurationType(DurationType value) { _bbAttributes.setBbEnum("DurationType", value); }
    public Calendar getStartDate() { return _bbAttributes.getCalendar("StartDate"); }
    public void setStartDate(Calendar value) { _bbAttributes.setCalendar("StartDate", value); }
    public Calendar getEndDate() { return _bbAttributes.getCalendar("EndDate"); }
    public void setEndDate(Calendar value) { _bbAttributes.setCalendar("EndDate", value); }
    public int getNumDaysOfUse() { return _bbAttributes.getSafeInteger("NumDaysOfUse"); }
    public void setNumDaysOfUse(int value) { _bbAttributes.setInteger("NumDaysOfUse", value); }
    public EnrollmentType getEnrollmentType() { return (EnrollmentType) _bbAttributes.getBbEnum("EnrollmentType"); }
    public void setEnrollmentType(EnrollmentType value) { _bbAttributes.setBbEnum("EnrollmentType", value); }
    public Calendar getEnrollmentStartDate() { return _bbAttributes.getCalendar("EnrollmentStartDate"); }
    public void setEnrollmentStartDate(Calendar value) { _bbAttributes.setCalendar("EnrollmentStartDate", value); }
    public Calendar getEnrollmentEndDate() { return _bbAttributes.getCalendar("EnrollmentEndDate"); }
    public void setEnrollmentEndDate(Calendar value) { _bbAttributes.setCalendar("EnrollmentEndDate", value); }
    public String getFee() { return _bbAttributes.getString("Fee"); }
    public void setFee(String value) { _bbAttributes.setString("Fee", value); }
    public String getEnrollmentAccessCode() { return _bbAttributes.getString("EnrollmentAccessCode"); }
    public void setEnrollmentAccessCode(String value) { _bbAttributes.setString("EnrollmentAccessCode", value); }
    public PaceType getPaceType() { return (PaceType) _bbAttributes.getBbEnum("PaceType"); }
    public void setPaceType(PaceType value) { _bbAttributes.setBbEnum("PaceType", value); }
    public boolean getShowInCatalog() { return _bbAttributes.getSafeBoolean("ShowInCatalog"); }
    public void setShowInCatalog(boolean value) { _bbAttributes.setBoolean("ShowInCatalog", value); }
    public boolean getIsLockedOut() { return _bbAttributes.getSafeBoolean("IsLockedOut"); }
    public void setIsLockedOut(boolean value) { _bbAttributes.setBoolean("IsLockedOut", value); }
    public boolean getHasDescriptionPage() { return _bbAttributes.getSafeBoolean("HasDescriptionPage"); }
    public void setHasDescriptionPage(boolean value) { _bbAttributes.setBoolean("HasDescriptionPage", value); }
    public String getInstitutionName() { return _bbAttributes.getString("InstitutionName"); }
    public void setInstitutionName(String value) { _bbAttributes.setString("InstitutionName", value); }
    public long getAbsoluteLimit() { return getLong("AbsoluteLimit"); }
    public void setAbsoluteLimit(long value) { _bbAttributes.setObject("AbsoluteLimit", value); }
    public long getSoftLimit() { return getLong("SoftLimit"); }
    public void setSoftLimit(long value) { _bbAttributes.setObject("SoftLimit", value); }
    public long getUploadLimit() { return getLong("UploadLimit"); }
    public void setUploadLimit(long value) { _bbAttributes.setObject("UploadLimit", value); }
    public Registry getRegistry() { return (Registry) _bbAttributes.getBbObject("Registry"); }
    public void setRegistry(Registry value) { _bbAttributes.setBbObject("Registry", value); }

    private long getLong(String name)
    {
        Object value = _bbAttributes.getObject(name);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }
}
