// Stand-in for the IDE host API (not rebuilt here): the base of nodes that stand for database objects.
package oracle.ide.db.model;

import oracle.ide.model.Node;

public abstract class BaseDBObjectNode extends Node implements DBObjectNode
{
  protected BaseDBObjectNode()
  {
  }
}
