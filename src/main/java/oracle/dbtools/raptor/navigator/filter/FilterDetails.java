/*
 * Reports filter capabilities. Case-insensitive and schema filters are both reported as supported,
 * and getSupportedPredicates maps each TypeCategory to Predicate's matching predicate set.
 */
package oracle.dbtools.raptor.navigator.filter;

import java.util.Set;

import oracle.dbtools.raptor.navigator.db.xml.Predicate;

public class FilterDetails
{
    public static enum TypeCategory
    {
        NUMBER, CHARACTER, DATETIME, COMPLEX
    }

    public boolean isSupportsCaseInsensitiveFilters() {
        return true;
    }

    public boolean isSupportsSchemaFilters() {
        return true;
    }

  public Set<Predicate> getSupportedPredicates(final TypeCategory category)
  {
    Set<Predicate> predicates = null;
    // A null category makes this enum switch throw NullPointerException.
    switch (category) {
      case NUMBER:
        predicates = Predicate.NUMBER_PREDICATES;
        break;
      case CHARACTER:
        predicates = Predicate.CHAR_PREDICATES;
        break;
      case DATETIME:
        predicates = Predicate.DATE_PREDICATES;
        break;
      case COMPLEX:
        predicates = Predicate.COMPLEX_PREDICATES;
        break;
    }
    return predicates;
  }
}
