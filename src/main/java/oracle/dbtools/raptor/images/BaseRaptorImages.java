package oracle.dbtools.raptor.images;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * The base images of the grids and shuttles, by key ("oracle.dbtools.raptor.images.BaseRaptorImages"
 * .properties; each key holds the image's classpath path).
 */
public final class BaseRaptorImages extends MessagesBase
{
  private static final String BUNDLE_NAME = "oracle.dbtools.raptor.images.BaseRaptorImages"; //$NON-NLS-1$

  private static final BaseRaptorImages INSTANCE = new BaseRaptorImages();

  private BaseRaptorImages()
  {
    super(BUNDLE_NAME, BaseRaptorImages.class.getClassLoader());
  }

  public static Icon getIcon(String key)
  {
    return INSTANCE.getIconImpl(key);
  }
}
