package blackboard.apps.cx.papi;

import blackboard.admin.cxutil.CSResultSet;
import blackboard.apps.cx.bb.Bb5PackageInfo;
import blackboard.apps.cx.bb.Bb6PackageInfo;
import blackboard.data.course.Course;

import java.util.Map;

/**
 * This class encapsulates package properties for various consumers of
 * these properties.  Consumer classes (i.e. the ContentHandlers) are not
 * allowed access to the CxPackage object.
 */

public class CxPackageProps {

	private CxPackage _cxPackage = null;
	
	private Course _course = null;
	
	/**
	 * Everything except the course is delegated to this package, so it must be non-null before any
	 * getter is called.
	 */
	public CxPackageProps(CxPackage cxPackage) {
		_cxPackage = cxPackage;
	}
	
	public PackageInfo getPackageInfo() {
		return _cxPackage.getPackageInfo();
	}
	
	/**
	 * Detection is by PackageInfo type; a package whose info is neither of these types answers
	 * false to both checks.
	 */
	public boolean isBb5Package() {
		return (getPackageInfo() instanceof Bb5PackageInfo);
	}
	
	public boolean isBb6Package() {
		return (getPackageInfo() instanceof Bb6PackageInfo);
	}
		
	/**
	 * @return true if the source package is encrypted or provided with
	 * user-based security and the package contents should not be extracted.
	 */
	public boolean areContentsProtected() {
		return _cxPackage.areContentsProtected();
	}
	
	/**
	 * @return The path of the expanded package physical directory.
	 */
	public String getPackageDirPath() {
		return _cxPackage.getTmpCSAbsPath();
	}

	/**
	 * @return The VistaFS path of the expanded package HOME content
	 * system directory.
	 */
	public String getPackageCSHomeDirPath() {
		return _cxPackage.getTmpHomeDirAbsPath();
	}

	/**
	 * @return A Map of processed Xythos IDs from this package
	 */
	public Map<String, String> getProcessedXythosIds() {
		return _cxPackage.getProcessedXythosIds();
	}
	
	/**
	 * Will return the target course object.
	 * 
	 * @return blackboard.data.course.Course
	 */
	public Course getCourse() {
		// Null until setCourse is called; the course is held here and not taken from the package.
		return _course;
	}
	
	/**
	 * Will set the target course object.
	 * @param course
	 */
    public void setCourse(Course course) {
		_course = course;
	}
	
	/**
	 * Passes the CS processing results to the CxPackage object.
	 * 
	 * @param resultSet
	 */
	public void addCsLinkStatus(CSResultSet resultSet)
	{
		// Results are forwarded to the package, so later readers of link status see them there.
		_cxPackage.addCsLinkStatus(resultSet);
	}
	
}
