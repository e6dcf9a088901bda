package oracle.dbtools.raptor.plsql;

/**
 * A view whose text a BackgroundParser keeps parsed.
 */
public interface EquippedWithParser {
  BackgroundParser getParser();
}
