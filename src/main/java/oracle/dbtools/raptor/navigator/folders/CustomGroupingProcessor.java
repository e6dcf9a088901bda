/*
 * Declares a GroupingProcessor subclass whose process method receives the list of navigator
 * elements to group.
 */
package oracle.dbtools.raptor.navigator.folders;

import java.util.Iterator;
import java.util.List;

import oracle.dbtools.raptor.navigator.db.impl.GroupingProcessor;
import oracle.ide.model.Element;

public class CustomGroupingProcessor extends GroupingProcessor {
  public Iterator<Element> process(List<Element> elements) {
    return null;
  }
}
