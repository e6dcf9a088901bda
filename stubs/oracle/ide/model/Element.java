// Stand-in for the IDE host API (not rebuilt here): an item of the IDE's model (navigator entries, nodes); the two
// type parameters are those the code names (Element<?,?>) and constrain nothing here.
package oracle.ide.model;

import java.util.Iterator;

public interface Element<D, C> extends Displayable
{
  Attributes getAttributes();

  boolean mayHaveChildren();

  Iterator getChildren();

  Object getData();
}
