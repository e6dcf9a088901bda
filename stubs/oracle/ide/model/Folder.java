// Stand-in for the IDE host API (not rebuilt here): an element that holds child elements.
package oracle.ide.model;

public interface Folder extends Element
{
  boolean add(Element child);

  boolean remove(Element child);

  boolean containsChild(Element child);
}
