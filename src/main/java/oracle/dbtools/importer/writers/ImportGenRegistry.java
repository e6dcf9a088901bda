package oracle.dbtools.importer.writers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The import generators by load method (IImportGenerator.getType()). Registering a generator for
 * a method that already has one replaces it.
 */
public class ImportGenRegistry
{
  private static final Map<Integer, IImportGenerator> s_generators = new LinkedHashMap<Integer, IImportGenerator>();

  public static synchronized void registerImportGen(IImportGenerator generator)
  {
    s_generators.put(generator.getType(), generator);
  }

  /**
   * @return the generator of that load method, or null when none is registered
   */
  public static synchronized IImportGenerator getImportGen(Integer loadMethod)
  {
    return s_generators.get(loadMethod);
  }
}
