package oracle.dbtools.parser.plsql.doc;

/**
 * The page of the SQL reference that documents a grammar symbol (its railroad diagram).
 */
public class DocURL {
  private final String publicURL;

  public DocURL( String publicURL ) {
    this.publicURL = publicURL;
  }

  public String getPublicURL() {
    return publicURL;
  }

  @Override
  public String toString() {
    return publicURL;
  }
}
