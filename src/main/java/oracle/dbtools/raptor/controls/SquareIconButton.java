/*
 * A small square, non-focusable button whose icon is always kept wrapped in a
 * ForegroundSwappedIcon built for the button's current foreground. When the foreground changes,
 * the icon is rebuilt from its base icon with the new colour. After each look-and-feel refresh,
 * updateUI resets the background and foreground to null.
 */
package oracle.dbtools.raptor.controls;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JButton;

import oracle.ide.controls.ForegroundSwappedIcon;
import oracle.ide.util.ModelUtil;
import oracle.javatools.ui.border.SmallSquareButtonBorder;

public class SquareIconButton extends JButton
{

  public SquareIconButton( Icon icon, String tooltip )
  {
    this();
    setIcon(icon);
    setToolTipText(tooltip);
  
  }

  public SquareIconButton( Icon icon )
  {
    this(icon, null);
  }

  
  public SquareIconButton()
  {
    configure();
  }


  /**
   * Called from the no-argument constructor, which the other constructors chain to, so every
   * instance gets this styling.
   */
  protected void configure()
  {
    setBorder( new SmallSquareButtonBorder() );
    setContentAreaFilled( false );
    setRolloverEnabled( true );
    setRequestFocusEnabled( false );
    setFocusable( false );
    setMargin( new Insets( 0, 0, 0, 0 ) );
  }

  @Override
  public void setIcon( Icon icon)
  {
    // An icon that is already wrapped is stored as is, which avoids nested wrappers;
    // swapIconForForeground relies on this to reach the base icon.
    if (icon != null && !(icon instanceof ForegroundSwappedIcon))
    {
      super.setIcon( new ForegroundSwappedIcon( icon, getForeground() ) );
    }
    else
    {
      super.setIcon( icon );
    }
  }

  @Override
  public void setForeground( Color foreground)
  {
    // Skips the icon rebuild when the colour has not changed.
    if( ModelUtil.areDifferent( foreground, getForeground() ) )
    {
      super.setForeground( foreground);
      swapIconForForeground( foreground );
    }
  }

  protected void swapIconForForeground( Color foreground)
  {
    Icon icon = getIcon();
    if( icon instanceof ForegroundSwappedIcon )
    {
      ForegroundSwappedIcon foreIcon = (ForegroundSwappedIcon)icon;
      Icon baseIcon = foreIcon.getBaseIcon();
      setIcon( new ForegroundSwappedIcon( baseIcon, foreground ) );
    }
  }

  @Override
  public void updateUI()
  {
    super.updateUI();
    setBackground( null );
    setForeground( null );
  }
}
