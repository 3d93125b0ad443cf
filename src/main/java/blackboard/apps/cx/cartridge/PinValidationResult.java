/*
 * Holds whether a PIN check passed plus optional support instructions that subclasses may fill in;
 * VALID and INVALID are shared instances for results needing nothing more.
 */
package blackboard.apps.cx.cartridge;

public class PinValidationResult
{
    public static final PinValidationResult VALID = new PinValidationResult(true);

    public static final PinValidationResult INVALID = new PinValidationResult(false);

    private final boolean _valid;

    protected String _supportInstructions;

    protected PinValidationResult(boolean valid)
    {
      _valid = valid;
    }

    public boolean isValid()
    {
      return _valid;
    }

  public String getSupportInstructions()
  {
    return _supportInstructions;
  }
}
