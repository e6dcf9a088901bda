package oracle.dbtools.raptor.controls.validators;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Finds the validator an object action prompt names: by the class name, or by the simple name of
 * a class in this package. Each validator is created once.
 */
public final class ValidatorRegistry
{
  private static final Map<String, IValidator> s_validators = new HashMap<String, IValidator>();

  private ValidatorRegistry()
  {
  }

  /**
   * @return the validator, or null when no class of that name is found
   */
  public static synchronized IValidator getValidator(String name)
  {
    IValidator validator = s_validators.get(name);
    if (validator == null && name != null)
    {
      String className = name.indexOf('.') < 0 ? ValidatorRegistry.class.getPackage().getName() + "." + name : name;
      try
      {
        validator = Class.forName(className).asSubclass(IValidator.class).getDeclaredConstructor().newInstance();
        s_validators.put(name, validator);
      }
      catch (Exception e)
      {
        Logger.getLogger(ValidatorRegistry.class.getName()).log(Level.WARNING, "No validator " + name, e);
      }
    }
    return validator;
  }
}
