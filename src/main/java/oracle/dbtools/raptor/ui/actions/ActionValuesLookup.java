package oracle.dbtools.raptor.ui.actions;

import java.util.List;
import java.util.Set;

/**
 * The values entered in an action dialog, by control name ('/'-joined for nested controls).
 */
public interface ActionValuesLookup
{
  /**
   * @return the value of the named field, or null
   */
  String get(String name);

  /**
   * @return the value of an attribute of the named field ("field/attr"), or null
   */
  String get(String fieldName, String attrName);

  /**
   * @return the values of a multi-select attribute of the named field, or null
   */
  List<String> getList(String fieldName, String attrName);

  Set<String> getNames();

  Set<String> getListNames();
}
