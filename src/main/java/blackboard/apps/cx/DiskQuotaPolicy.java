/*
 * Decides whether a package of a given size fits within the disk quota of a content system
 * directory. If the normalized path is the course or organization top-level directory, the system
 * default quota for that kind of root is used. Any other path uses the directory's own available
 * quota, read through a Xythos context. A size check records how many bytes went over the limit.
 */
package blackboard.apps.cx;

import blackboard.cms.util.CSConfig;
import blackboard.cms.xythos.XythosContextUtil;
import blackboard.cms.xythos.XythosFileSystemUtil;
import blackboard.cms.xythos.XythosUtil;
import blackboard.cms.xythos.impl.XythosData;

import com.xythos.security.api.Context;
import com.xythos.storageServer.api.FileSystemDirectory;

public class DiskQuotaPolicy
{
  private String _csDir;
  private long _packageSizeInBytes;
  /**
   * Stays 0 unless a quota check finds the package too large, so read it only after
   * hasPackageExceededQuota returns true.
   */
  private long _numOfBytesWasQuotaExceeded;
  /**
   * Marks that no default quota applies because the path is neither root directory.
   */
  private static final int NOT_SPECIFIED = -1;

  public DiskQuotaPolicy(String csDir, long packageSizeInBytes)
  {
    //prepare the csDir to format the Xythos way
    _csDir = XythosUtil.removeExtraSlashes(csDir);
    _packageSizeInBytes = packageSizeInBytes;
  }

  public boolean hasPackageExceededQuota()
  {
    boolean isQuotaExceeded = false;
    // The path must exactly match a top-level name, so any subfolder of a course takes the
    // folder-quota branch.
    if (isCourseRoot(_csDir) || isOrgRoot(_csDir))
    {
      isQuotaExceeded = hasPackageExceededDefaultCourseOrgQuota();
    }
    else
    {
      isQuotaExceeded = hasPackageExceededFolderQuota();
    }
    return isQuotaExceeded;
  }

  /**
   * Get the amount of data by which this package
   * exceeded the quota.
   * 
   * @return a non-negative long number representing the amount of bytes 
   * by which the quota was exceeded, in bytes.
   */
  public long getNumOfBytesQuotaWasExceeded()
  {
    return _numOfBytesWasQuotaExceeded;
  }

  private boolean hasPackageExceededFolderQuota()
  {
    Context ctx = null;
    try
    {
      ctx = XythosContextUtil.getContext();
      boolean isQuotaExceeded = false;
      FileSystemDirectory fileSystemDirectory = (FileSystemDirectory) XythosFileSystemUtil.findEditableFileSystemEntry(_csDir, ctx);
      long availableQuotaInBytes = fileSystemDirectory.getAvailableDirectoryQuota();
      // Long.MAX_VALUE means the directory has no quota, so no excess is recorded. For example, a
      // 5000-byte package with 3000 bytes available exceeds the quota by 2000.
      if (availableQuotaInBytes != Long.MAX_VALUE)
      {
        if (_packageSizeInBytes > availableQuotaInBytes)
        {
          isQuotaExceeded = true;
          _numOfBytesWasQuotaExceeded = _packageSizeInBytes - availableQuotaInBytes;
        }
      }
      return isQuotaExceeded;
    }
    catch (Exception e)
    {
      // Lookup and quota failures are rethrown unchecked, and the context is still released.
      throw new RuntimeException(e);
    }
    finally
    {
      XythosContextUtil.releaseContext(ctx);
    }
  }

  private boolean hasPackageExceededDefaultCourseOrgQuota()
  {
    boolean isQuotaExceeded = false;
    long systemMaxCourseDiskSize = getDefaultCourseOrgQuota();
    // With a course default of 1000 bytes and a 1500-byte package, the excess recorded is 500.
    if (systemMaxCourseDiskSize != NOT_SPECIFIED)
    {
      if (_packageSizeInBytes > systemMaxCourseDiskSize)
      {
        isQuotaExceeded = true;
        _numOfBytesWasQuotaExceeded = _packageSizeInBytes - systemMaxCourseDiskSize;
      }
    }
    return isQuotaExceeded;
  }
  
  private long getDefaultCourseOrgQuota()
  {
    long quota = NOT_SPECIFIED;
    if (isCourseRoot(_csDir))
    {
      quota = CSConfig.getDefaultCourseQuotaInBytes();
    }
    else if (isOrgRoot(_csDir))
    {
      quota = CSConfig.getDefaultOrgQuotaInBytes();
    }
    return quota;
  }

  private boolean isCourseRoot(String csDir)
  {
    return csDir.equals(XythosData.Courses.getTLDName());
  }

  private boolean isOrgRoot(String csDir)
  {
    return csDir.equals(XythosData.Orgs.getTLDName());
  }
}
