package oracle.dbtools.raptor.navigator;

import java.awt.Component;

/**
 * A view whose selection the object viewer follows: it hands out the component (e.g. its tree)
 * whose selection and mouse events open objects.
 */
public interface ViewableSelectionComponentProvider
{
  Component getViewableSelectionComponent();
}
