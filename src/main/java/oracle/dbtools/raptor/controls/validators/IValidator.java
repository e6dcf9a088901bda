package oracle.dbtools.raptor.controls.validators;

/**
 * Checks a value entered in an object action prompt.
 */
public interface IValidator
{
  /**
   * @param connName the connection the action runs on
   * @param object the value under "value" and the prompt's attributes
   */
  boolean isValid(String connName, ValidatableObject object);

  /**
   * @return the message shown when a value fails; {0} is the value
   */
  String getMessage();
}
