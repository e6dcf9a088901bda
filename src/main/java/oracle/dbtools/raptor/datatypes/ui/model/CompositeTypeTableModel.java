package oracle.dbtools.raptor.datatypes.ui.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.datatypes.StructureType;
import oracle.dbtools.raptor.datatypes.ValueType;
import oracle.dbtools.raptor.datatypes.ui.DatatypesUiArb;
import oracle.javatools.ui.treetable.TreeTableModel;

/**
 * A value of a record or table type as a tree table: a row for the value, under it a row for
 * each attribute or element (and so on down). The columns are the name, the value (a DataValue)
 * and the type. Primitive values are edited in place; table elements are added, inserted,
 * duplicated and removed. Each change is carried up into the values of the rows above.
 */
public class CompositeTypeTableModel implements TreeTableModel
{
  private static final int NAME = 0;
  private static final int VALUE = 1;
  private static final int TYPE = 2;

  private final DataType _type;
  private final List<TreeModelListener> _listeners = new CopyOnWriteArrayList<TreeModelListener>();
  private Node _root;

  public CompositeTypeTableModel(DataType type)
  {
    _type = type;
    _root = new Node(null, type.getName(), type, type.getDataValue(null));
  }

  /** A row: a value of a type under a name, with the rows of its components. */
  private static final class Node
  {
    final Node parent;
    final String name;
    final DataType type;
    DataValue value;
    final List<Node> children = new ArrayList<Node>();

    Node(Node parent, String name, DataType type, DataValue value)
    {
      this.parent = parent;
      this.name = name;
      this.type = type;
      this.value = value;
      build();
    }

    /** Makes the rows of the components of the value (the attributes even when it is null). */
    void build()
    {
      children.clear();
      if (type.getStructureType() == StructureType.RECORD)
      {
        List<DataValue> components = value == null || value.isNull() ? null : value.getComponents();
        int i = 0;
        for (Map.Entry<String, DataType> attribute : type.getAttributes().entrySet())
        {
          DataValue component = components != null && i < components.size() ? components.get(i) :
            attribute.getValue().getDataValue(null);
          children.add(new Node(this, attribute.getKey(), attribute.getValue(), component));
          i++;
        }
      }
      else if (type.getStructureType() == StructureType.TABLE && value != null && !value.isNull())
      {
        int i = 1;
        for (DataValue element : value.getComponents())
        {
          children.add(new Node(this, elementName(i++), type.getElementType(), element));
        }
      }
    }

    /** Takes the value from the component rows (after one of them changed). */
    void collect()
    {
      List<Object> components = new ArrayList<Object>();
      boolean anyValue = type.getStructureType() == StructureType.TABLE;
      for (Node child : children)
      {
        components.add(child.value);
        anyValue |= child.value != null && !child.value.isNull();
      }
      value = anyValue ? type.getDataValue(components) : type.getDataValue(null);
    }

    void renumber()
    {
      List<Node> copy = new ArrayList<Node>(children);
      children.clear();
      int i = 1;
      for (Node child : copy)
      {
        children.add(new Node(this, elementName(i++), child.type, child.value));
      }
    }

    private static String elementName(int index)
    {
      return DatatypesUiArb.get("ELEMENT_NAME") + "(" + index + ")";
    }

    @Override
    public String toString()
    {
      return name;
    }
  }

  // --- the value ---

  /**
   * Shows the value (anything the type can read) in the tree.
   */
  public void setValue(Object value)
  {
    _root = new Node(null, _type.getName(), _type, _type.getDataValue(value));
    fireStructureChanged(new TreePath(_root));
  }

  /**
   * @return the value as edited (a DataValue of the type)
   */
  public DataValue getValue()
  {
    return _root.value;
  }

  /**
   * @return whether anything in the value can be changed: a primitive part or a table
   */
  public boolean isEditable()
  {
    return editable(_type);
  }

  private static boolean editable(DataType type)
  {
    if (type.getStructureType() != StructureType.RECORD)
    {
      return true;
    }
    for (DataType attribute : type.getAttributes().values())
    {
      if (editable(attribute))
      {
        return true;
      }
    }
    return false;
  }

  public StructureType getStructureType(Object node)
  {
    return node instanceof Node ? ((Node) node).type.getStructureType() : null;
  }

  // --- table elements ---

  /**
   * Adds a null element at the end of a table row.
   */
  public void addElement(Object tableNode)
  {
    Node table = (Node) tableNode;
    if (table.type.getStructureType() != StructureType.TABLE)
    {
      return;
    }
    table.children.add(new Node(table, "", table.type.getElementType(), table.type.getElementType().getDataValue(null)));
    changed(table);
  }

  /**
   * Inserts a null element before each of the elements given.
   */
  public void insertElements(Object tableNode, List<?> elements)
  {
    Node table = (Node) tableNode;
    for (Object element : elements)
    {
      int at = table.children.indexOf(element);
      if (at >= 0)
      {
        table.children.add(at, new Node(table, "", table.type.getElementType(), table.type.getElementType().getDataValue(null)));
      }
    }
    changed(table);
  }

  /**
   * Puts a copy of each of the elements given after it.
   */
  public void dupElements(Object tableNode, List<?> elements)
  {
    Node table = (Node) tableNode;
    for (Object element : elements)
    {
      int at = table.children.indexOf(element);
      if (at >= 0)
      {
        Node original = (Node) element;
        table.children.add(at + 1, new Node(table, "", original.type, original.value));
      }
    }
    changed(table);
  }

  /**
   * Removes the elements given from the table row.
   */
  public void removeElements(Object tableNode, List<?> elements)
  {
    Node table = (Node) tableNode;
    table.children.removeAll(elements);
    changed(table);
  }

  /**
   * Shows the rows under the row again (e.g. after the value was set).
   */
  public void reloadChildren(Object node)
  {
    Node n = node instanceof Node ? (Node) node : _root;
    fireStructureChanged(pathTo(n));
  }

  private void changed(Node table)
  {
    table.renumber();
    carryUp(table);
    fireStructureChanged(pathTo(table));
  }

  /** Takes the row's value into the rows above it. */
  private void carryUp(Node node)
  {
    for (Node n = node; n != null; n = n.parent)
    {
      if (n.type.getStructureType() != StructureType.PRIMITIVE)
      {
        n.collect();
      }
    }
  }

  // --- TreeTableModel ---

  public int getColumnCount()
  {
    return 3;
  }

  public String getColumnName(int column)
  {
    switch (column)
    {
      case NAME:
        return DatatypesUiArb.get("COLUMN_NAME");
      case VALUE:
        return DatatypesUiArb.get("COLUMN_VALUE");
      default:
        return DatatypesUiArb.get("COLUMN_TYPE");
    }
  }

  public Class<?> getColumnClass(int column)
  {
    return column == TYPE ? DataType.class : column == VALUE ? DataValue.class : String.class;
  }

  public Object getValueAt(Object node, int column)
  {
    Node n = (Node) node;
    switch (column)
    {
      case NAME:
        return n.name;
      case VALUE:
        return n.value;
      default:
        return n.type;
    }
  }

  public boolean isCellEditable(Object node, int column)
  {
    return column == VALUE && node instanceof Node && ((Node) node).type.getStructureType() == StructureType.PRIMITIVE;
  }

  /**
   * Sets a primitive row's value (anything its type can read) and carries it up.
   */
  public void setValueAt(Object value, Object node, int column)
  {
    if (!isCellEditable(node, column))
    {
      return;
    }
    Node n = (Node) node;
    Object given = value instanceof DataValue ? ((DataValue) value).getTypedValue(ValueType.DEFAULT) : value;
    if (given instanceof String && ((String) given).length() == 0)
    {
      given = null;
    }
    n.value = n.type.getDataValue(given);
    carryUp(n.parent);
    TreePath path = pathTo(n);
    TreeModelEvent event = new TreeModelEvent(this, path.getParentPath() != null ? path.getParentPath() : path,
                                              n.parent != null ? new int[] { n.parent.children.indexOf(n) } : null,
                                              new Object[] { n });
    for (TreeModelListener l : _listeners)
    {
      l.treeNodesChanged(event);
    }
  }

  public Object getRoot()
  {
    return _root;
  }

  public Object getChild(Object parent, int index)
  {
    return ((Node) parent).children.get(index);
  }

  public int getChildCount(Object parent)
  {
    return ((Node) parent).children.size();
  }

  public boolean isLeaf(Object node)
  {
    return ((Node) node).type.getStructureType() == StructureType.PRIMITIVE;
  }

  public void valueForPathChanged(TreePath path, Object newValue)
  {
    setValueAt(newValue, path.getLastPathComponent(), VALUE);
  }

  public int getIndexOfChild(Object parent, Object child)
  {
    return ((Node) parent).children.indexOf(child);
  }

  public void addTreeModelListener(TreeModelListener l)
  {
    _listeners.add(l);
  }

  public void removeTreeModelListener(TreeModelListener l)
  {
    _listeners.remove(l);
  }

  private TreePath pathTo(Node node)
  {
    List<Object> nodes = new ArrayList<Object>();
    for (Node n = node; n != null; n = n.parent)
    {
      nodes.add(0, n);
    }
    return new TreePath(nodes.toArray());
  }

  private void fireStructureChanged(TreePath path)
  {
    TreeModelEvent event = new TreeModelEvent(this, path);
    for (TreeModelListener l : _listeners)
    {
      l.treeStructureChanged(event);
    }
  }
}
