package oracle.dbtools.insight;

import oracle.dbtools.parser.plsql.doc.DocURL;

/**
 * One completion entry: its kind (TABLE, COLUMN, KEYWORD, SNIPPET, ...), owner and name. The
 * number given with it is the length of the typed prefix that the entry replaces; columns read from
 * the dictionary carry their position there, so that they sort in table order.
 */
public class BasicSuggestedItem implements Comparable {
  protected String _type;
  private String owner;
  private String name;
  private int prefixLength;
  /** the data type of a column entry */
  public String columnType = null;
  /** the documentation page of a snippet harvested from the SQL reference, else null */
  public DocURL doc = null;

  public BasicSuggestedItem( String type, String owner, String name, int prefixLength ) {
    this._type = type;
    this.owner = owner;
    this.name = name;
    this.prefixLength = prefixLength;
  }

  public BasicSuggestedItem( BasicSuggestedItem item, int prefixLength ) {
    this(item._type, item.owner, item.name, prefixLength);
    columnType = item.columnType;
    doc = item.doc;
  }

  public String getType() {
    return _type;
  }

  public String getOwner() {
    return owner;
  }

  public String getName() {
    return name;
  }

  public void setName( String name ) {
    this.name = name;
  }

  public int getPrefixLength() {
    return prefixLength;
  }

  public void setPrefixLength( int prefixLength ) {
    this.prefixLength = prefixLength;
  }

  public boolean isDocSnippet() {
    return doc != null;
  }

  /**
   * The text that completion inserts.
   */
  @Override
  public String toString() {
    return name;
  }

  /**
   * By the number given with the entry (column position), then kind, owner and name.
   */
  public int compareTo( Object o ) {
    BasicSuggestedItem other = (BasicSuggestedItem) o;
    int cmp = Integer.compare(prefixLength, other.prefixLength);
    if( cmp == 0 )
      cmp = compare(_type, other._type);
    if( cmp == 0 )
      cmp = compare(owner, other.owner);
    if( cmp == 0 )
      cmp = compare(name, other.name);
    return cmp;
  }

  private static int compare( String a, String b ) {
    if( a == null )
      return b == null ? 0 : -1;
    if( b == null )
      return 1;
    return a.compareTo(b);
  }

  @Override
  public boolean equals( Object o ) {
    return o instanceof BasicSuggestedItem && compareTo(o) == 0;
  }

  @Override
  public int hashCode() {
    return (name == null ? 0 : name.hashCode()) + 31 * prefixLength;
  }
}
