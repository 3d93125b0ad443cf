/*
 * Always-invalid PIN result that carries only support instructions for building the error message.
 */
package blackboard.apps.cx.cartridge;

public class EpackPinValidationResult extends PinValidationResult
{

  /**
   * @param supportInstructions
   */
  public EpackPinValidationResult(String supportInstructions)
  {
    super(false);
    _supportInstructions = supportInstructions;
  }

}
