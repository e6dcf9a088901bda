// Stand-in for the IDE host API (not rebuilt here): an item of the IDE's model (navigator entries, nodes).
package oracle.ide.model;

import java.util.Iterator;

public interface Element extends Displayable
{
  Attributes getAttributes();

  boolean mayHaveChildren();

  Iterator getChildren();

  Object getData();
}
