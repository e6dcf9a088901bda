/*
 * Holds one completion proposal as a fixed pair of kind and inserted text. Two items are equal
 * only when both kind and text match, so the same word proposed as a TABLE and as a VIEW stays two
 * items.
 */
package oracle.dbtools.app;

/**
 * One completion proposal: what it is and the text it inserts.
 */
public class CompletionItem {
  public enum Type {
    JAVA_PACKAGE, PACKAGE, JAVA_CLASS, JAVA_METHOD, FUNCTION, PROCEDURE, ARGUMENT, CONDITION, COLUMN, TABLE, VIEW,
    KEYWORD, USER, SEQUENCE, SYNONYM, PARTIALLY_RECOGNIZED_SYNTAX
  }

  public final Type type;
  public final String entry;

  public CompletionItem( Type type, String entry ) {
    this.type = type;
    this.entry = entry;
  }

  @Override
  public boolean equals( Object o ) {
    return o instanceof CompletionItem && type == ((CompletionItem) o).type && entry.equals(((CompletionItem) o).entry);
  }

  @Override
  public int hashCode() {
    // Sums both hashes, so items equal by equals always hash alike.
    return entry.hashCode() + type.hashCode();
  }

  @Override
  public String toString() {
    return type + " " + entry;
  }
}
