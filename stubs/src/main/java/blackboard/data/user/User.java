// Stand-in for the host's user bean: its values in the attribute map.
package blackboard.data.user;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.data.registry.Registry;
import blackboard.data.role.PortalRole;
import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Calendar;

/**
 * Keeps every user value in the attribute map under the property's own name, and many properties
 * have only a setter here.
 */
public class User extends BbObject
{
    public static final DataType DATA_TYPE = new DataType(User.class);

    public static final class SystemRole extends BbEnum
    {
        private SystemRole(String name) { super(name); }

        public static final SystemRole NONE = new SystemRole("NONE");
        public static final SystemRole USER = new SystemRole("USER");
        public static final SystemRole GUEST = new SystemRole("GUEST");
        public static final SystemRole OBSERVER = new SystemRole("OBSERVER");
        public static final SystemRole SYSTEM_ADMIN = new SystemRole("SYSTEM_ADMIN");
        public static final SystemRole SYSTEM_SUPPORT = new SystemRole("SYSTEM_SUPPORT");
        public static final SystemRole COURSE_CREATOR = new SystemRole("COURSE_CREATOR");
        public static final SystemRole ACCOUNT_ADMIN = new SystemRole("ACCOUNT_ADMIN");
    }

    public static final class Gender extends BbEnum
    {
        private Gender(String name) { super(name); }

        public static final Gender MALE = new Gender("MALE");
        public static final Gender FEMALE = new Gender("FEMALE");
    }

    public static final class EducationLevel extends BbEnum
    {
        private EducationLevel(String name) { super(name); }

        public static final EducationLevel K_8 = new EducationLevel("K_8");
        public static final EducationLevel HIGH_SCHOOL = new EducationLevel("HIGH_SCHOOL");
        public static final EducationLevel FRESHMAN = new EducationLevel("FRESHMAN");
        public static final EducationLevel SOPHOMORE = new EducationLevel("SOPHOMORE");
        public static final EducationLevel JUNIOR = new EducationLevel("JUNIOR");
        public static final EducationLevel SENIOR = new EducationLevel("SENIOR");
        public static final EducationLevel GRADUATE_SCHOOL = new EducationLevel("GRADUATE_SCHOOL");
        public static final EducationLevel POST_GRADUATE_SCHOOL = new EducationLevel("POST_GRADUATE_SCHOOL");
    }

    public void setCity(String value) { _bbAttributes.setString("City", value); }
    public void setDataSourceId(Id value) { _bbAttributes.setId("DataSourceId", value); }
    public String getBatchUid() { return _bbAttributes.getString("BatchUid"); }
    public void setBatchUid(String value) { _bbAttributes.setString("BatchUid", value); }
    public String getUserName() { return _bbAttributes.getString("UserName"); }
    public void setUserName(String value) { _bbAttributes.setString("UserName", value); }
    public void setPassword(String value) { _bbAttributes.setString("Password", value); }
    public void setGivenName(String value) { _bbAttributes.setString("GivenName", value); }
    public void setMiddleName(String value) { _bbAttributes.setString("MiddleName", value); }
    public void setFamilyName(String value) { _bbAttributes.setString("FamilyName", value); }
    public void setGender(Gender value) { _bbAttributes.setObject("Gender", value); }
    public void setEducationLevel(EducationLevel value) { _bbAttributes.setObject("EducationLevel", value); }
    public void setBirthDate(Calendar value) { _bbAttributes.setCalendar("BirthDate", value); }
    public void setTitle(String value) { _bbAttributes.setString("Title", value); }
    public void setStudentId(String value) { _bbAttributes.setString("StudentId", value); }
    public String getEmailAddress() { return _bbAttributes.getString("EmailAddress"); }
    public void setEmailAddress(String value) { _bbAttributes.setString("EmailAddress", value); }
    public void setJobTitle(String value) { _bbAttributes.setString("JobTitle", value); }
    public void setDepartment(String value) { _bbAttributes.setString("Department", value); }
    public void setCompany(String value) { _bbAttributes.setString("Company", value); }
    public void setStreet1(String value) { _bbAttributes.setString("Street1", value); }
    public void setPortalRoleId(Id value) { _bbAttributes.setId("PortalRoleId", value); }
    public PortalRole getPortalRole() { return (PortalRole) _bbAttributes.getObject("PortalRole"); }
    public void setPortalRole(PortalRole value) { _bbAttributes.setObject("PortalRole", value); }
    public void setState(String value) { _bbAttributes.setString("State", value); }
    public void setZipCode(String value) { _bbAttributes.setString("ZipCode", value); }
    public void setCountry(String value) { _bbAttributes.setString("Country", value); }
    public void setBusinessPhone1(String value) { _bbAttributes.setString("BusinessPhone1", value); }
    public void setBusinessPhone2(String value) { _bbAttributes.setString("BusinessPhone2", value); }
    public void setHomePhone1(String value) { _bbAttributes.setString("HomePhone1", value); }
    public void setHomePhone2(String value) { _bbAttributes.setString("HomePhone2", value); }
    public void setMobilePhone(String value) { _bbAttributes.setString("MobilePhone", value); }
    public void setBusinessFax(String value) { _bbAttributes.setString("BusinessFax", value); }
    public void setHomeFax(String value) { _bbAttributes.setString("HomeFax", value); }
    public void setWebPage(String value) { _bbAttributes.setString("WebPage", value); }
    public void setSettings(String value) { _bbAttributes.setString("Settings", value); }
    public void setCDRomDrivePC(String value) { _bbAttributes.setString("CDRomDrivePC", value); }
    public void setCDRomDriveMac(String value) { _bbAttributes.setString("CDRomDriveMac", value); }
    public void setIsInfoPublic(boolean value) { _bbAttributes.setBoolean("IsInfoPublic", value); }
    public void setShowAddressInfo(boolean value) { _bbAttributes.setBoolean("ShowAddressInfo", value); }
    public void setShowAddContactInfo(boolean value) { _bbAttributes.setBoolean("ShowAddContactInfo", value); }
    public void setShowWorkInfo(boolean value) { _bbAttributes.setBoolean("ShowWorkInfo", value); }
    public void setShowEmailInfo(boolean value) { _bbAttributes.setBoolean("ShowEmailInfo", value); }
    public void setIsAvailable(boolean value) { _bbAttributes.setBoolean("IsAvailable", value); }
    /**
     * Nothing in this class stores a registry, so getRegistry returns only what other code put
     * under the Registry key.
     */
    public Registry getRegistry() { return (Registry) _bbAttributes.getBbObject("Registry"); }
    public SystemRole getSystemRole() { return (SystemRole) _bbAttributes.getObject("SystemRole"); }
    public void setSystemRole(SystemRole value) { _bbAttributes.setObject("SystemRole", value); }
}
