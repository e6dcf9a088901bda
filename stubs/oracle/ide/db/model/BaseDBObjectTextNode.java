// Stand-in for the IDE host API (not rebuilt here): the base of text nodes whose text is the source of a database object.
package oracle.ide.db.model;

import oracle.ide.model.TextNode;

public abstract class BaseDBObjectTextNode extends TextNode implements DBObjectNode
{
  protected BaseDBObjectTextNode()
  {
  }
}
