package blackboard.apps.cx.cartridge;

import blackboard.data.ValidationException;
import blackboard.data.course.Cartridge;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;

/**
 * This class encapsulates the business rules for allowing access to cartridge 
 * content  in a transaction safe way.
 */
public class CartridgeStudentValidation
{

  private static final LogService _logger = LogServiceFactory.getInstance();

  /**
   * Returns a new instance on every call. The class keeps no state apart from the shared logger.
   */
  public static CartridgeStudentValidation getInstance()
  {
    return new CartridgeStudentValidation();
  }

  /**
   * Uses PIN validation and cartridge membership access to determine
   * if the user has authorization to access cartridge content.
   * @param course
   * @param user
   * @param pin
   * @return the validation result; valid if the user has authorization to access the cartridge content.
   * @throws CartridgeDownloadException
   */
  public PinValidationResult validateAndAuthorizeUser(Course course, User user, String pin) throws CartridgeDownloadException
  {
    // Starts as INVALID so that any exception makes the finally block revoke access.
    PinValidationResult result = PinValidationResult.INVALID;
    CourseMembership membership = null;
    try
    {
      membership = getMembership(course, user.getId());
      
      // Users who already have cartridge access skip the remote PIN check entirely.
      if(membership.getHasCartridgeAccess())
      {
        result = PinValidationResult.VALID;
      }
      else
      {
        // Here we will temporarily authorize access in order to 
        // limit the potential for too many validation requests
        // but we need to be prepared to revoke access if the
        // PIN fails validation.
        //
        updateMembership(membership, true);
        
        // Access is already persisted as granted before this remote call. If validation returns
        // invalid or throws, the finally block sets it back to false.
        final Cartridge cartridge = course.getCartridge();
        result = getPinValidator(cartridge).validate(course, user, pin);
      }
    }
    catch (Exception e)
    {
      _logger.logError("Unexpected exception", e);
      throw new CartridgeDownloadException(e);
    }
    finally
    {
      // Runs on both normal and exceptional exit. Revocation failures are only logged, so they
      // neither replace the result nor hide the original exception.
      if(!result.isValid())
      {
        try
        {
          // Null when loading the membership failed, in which case nothing was granted.
          if(null != membership)
          {
            updateMembership(membership, false);
          }
        }
        catch(Exception e)
        {
          _logger.logError("Unexpected exception while revoking cartridge access", e);
        }
      }
    }
    return result;
  }

  /**
   * This method allows us to easily override the PIN validator in unit tests.
   * @param cartridge
   * @return instance of PinValidator
   */
  protected PinValidator getPinValidator(Cartridge cartridge)
  {
    return PinValidator.getInstance(cartridge);
  }

  /**
   * loads the course membership
   * @param course
   * @param userId
   * @return loaded course membership
   * @throws PersistenceException
   */
  private static CourseMembership getMembership(Course course, Id userId) throws PersistenceException
  {
    final CourseMembershipDbLoader loader = CourseMembershipDbLoader.Default.getInstance();
    return loader.loadByCourseAndUserId(course.getId(), userId);
  }

  /**
   * This method will persist a CourseMembership object
   * @param membership
   * @param hasCartridgeAccess
   * @throws PersistenceException
   * @throws ValidationException
   */
  private static void updateMembership(CourseMembership membership, boolean hasCartridgeAccess) throws PersistenceException, ValidationException
  {
    membership.setHasCartridgeAccess(hasCartridgeAccess);
    CourseMembershipDbPersister persister = CourseMembershipDbPersister.Default.getInstance();
    persister.persist(membership);
  }
}
