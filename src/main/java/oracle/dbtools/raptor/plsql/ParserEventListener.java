package oracle.dbtools.raptor.plsql;

/**
 * Notified after the BackgroundParser has parsed the text anew.
 */
public interface ParserEventListener {
  void stateChanged(BackgroundParser parser);
}
