package oracle.dbtools.rt.web;

/**
 * Media types the REST clients check for.
 */
public final class ContentTypes
{
  public static final ContentType JSON = ContentType.contentType("application/json");

  private ContentTypes()
  {
  }
}
