// Stand-in for the IDE host API (not rebuilt here): a gallery item that creates a file; subclasses give its labels, icon and model.
package oracle.jdeveloper.builder.file;

import java.awt.Image;

import javax.swing.Icon;

import oracle.ide.Context;
import oracle.ide.wizard.Wizard;
import oracle.jdeveloper.builder.AbstractBuilderModel;

public abstract class FileBuilder extends Wizard
{
  /** The file itself is made by the dialog that shows this builder's labels; this only prepares its model. */
  @Override
  public boolean invoke(Context context)
  {
    _buildModel(context);
    return false;
  }

  protected abstract String getHelpID();

  protected abstract AbstractBuilderModel _buildModel(Context context);

  protected abstract String _getTitleString();

  protected abstract Image getHeaderImage();
}
