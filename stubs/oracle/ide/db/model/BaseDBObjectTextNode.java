// Stand-in for the IDE host API (not rebuilt here): the base of text nodes whose text is the source of a database object.
package oracle.ide.db.model;

import oracle.ide.model.TextNode;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.db.DBObject;
import oracle.javatools.db.DBObjectProvider;

public abstract class BaseDBObjectTextNode extends TextNode implements DBObjectNode
{
  private TextBuffer _locked;

  protected BaseDBObjectTextNode()
  {
  }

  public abstract Object getProperty(String name);

  public DBObjectProvider getProvider()
  {
    return DBObjectNodeSupport.findProvider(getProviderIdentifier());
  }

  public DBObject getDBObject()
  {
    Object name = getProperty("INTERNAL_NAME");
    return DBObjectNodeSupport.findObject(getProvider(), getProperty("TYPE"), getProperty("SCHEMA"),
                                          name != null ? name : getProperty("NAME"));
  }

  /** The node's text buffer, without holding it. */
  protected TextBuffer getTextBufferDirectly()
  {
    TextBuffer b = acquireTextBuffer();
    releaseTextBuffer();
    return b;
  }

  /** Locks the node's text against other writers until writeUnlock. */
  protected void writeLock()
  {
    TextBuffer b = acquireTextBuffer();
    b.writeLock();
    _locked = b;
  }

  protected void writeUnlock()
  {
    TextBuffer b = _locked;
    _locked = null;
    if (b != null)
    {
      b.writeUnlock();
      releaseTextBuffer();
    }
  }
}
