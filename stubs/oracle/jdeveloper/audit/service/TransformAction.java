// Stand-in for the IDE host API (not rebuilt here): a fix offered for an audit finding.
package oracle.jdeveloper.audit.service;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public abstract class TransformAction extends AbstractAction
{
  public TransformAction(String name, Icon icon, String description)
  {
    super(name, icon);
    if (description != null)
    {
      putValue(SHORT_DESCRIPTION, description);
    }
  }

  /** Applies the fix; the failure, or null. */
  public abstract Throwable apply();
}
