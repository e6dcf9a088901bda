// Stand-in for the IDE host API (not rebuilt here): the host's GalleryArb messages (bundle oracle/ide/resource/GalleryArb.properties).
package oracle.ide.resource;

public final class GalleryArb
{
  private static final Bundle BUNDLE = new Bundle("oracle.ide.resource.GalleryArb");

  private GalleryArb()
  {
  }

  public static String getString(int key)
  {
    return BUNDLE.get(String.valueOf(key));
  }
}
