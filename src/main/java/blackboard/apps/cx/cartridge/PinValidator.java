/*
 * Base type for PIN checks, with a factory that picks the implementation from the cartridge's
 * type.
 */
package blackboard.apps.cx.cartridge;

import blackboard.data.course.Cartridge;
import blackboard.data.course.Course;
import blackboard.data.user.User;

import java.io.IOException;
import java.net.MalformedURLException;

public abstract class PinValidator
{
  public abstract PinValidationResult validate(Course course, User user, String pin)
          throws MalformedURLException, IOException;

  public static PinValidator getInstance(Cartridge cartridge)
  {
    // Calling equals on the constant means a null type selects CartridgePinValidator instead of
    // throwing.
    if (Cartridge.Type.EPACK.equals(cartridge.getType()))
    {
      return new EpackPinValidator(cartridge);
    }
    else
    {
      return new CartridgePinValidator(cartridge);
    }
  }
}
