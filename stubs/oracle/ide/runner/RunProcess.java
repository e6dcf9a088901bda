// Stand-in for the IDE host API (not rebuilt here): a run of a node: it finds a starter among the registered factories (unless one was given) and starts it.
package oracle.ide.runner;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import oracle.ide.Context;
import oracle.ide.model.Node;

public abstract class RunProcess
{
  private static final SimpleAttributeSet OUT = new SimpleAttributeSet();
  private static final SimpleAttributeSet ERR = new SimpleAttributeSet();

  static
  {
    StyleConstants.setForeground(ERR, Color.RED);
  }

  private final Context _context;
  private Starter starter;
  private String _labelOverride;

  protected RunProcess(Context context)
  {
    _context = context;
  }

  public Context getContext()
  {
    return _context;
  }

  /** The node a run in the context is about. */
  public static Node getContextNodeForRun(Context context)
  {
    return context != null ? context.getNode() : null;
  }

  public static AttributeSet getSystemOutAttributeSet()
  {
    return OUT;
  }

  public static AttributeSet getSystemErrAttributeSet()
  {
    return ERR;
  }

  public void setLabelOverride(String label)
  {
    _labelOverride = label;
  }

  public String getLabel()
  {
    return _labelOverride;
  }

  /** Whether the target (of the category, e.g. "Database") can run; a missing target is a problem. */
  public boolean canRun(String category, Object target, Node node, List problems)
  {
    if (target == null)
    {
      problems.add(category + ": nothing to run " + (node != null ? node.getShortLabel() : "") + " on");
      return false;
    }
    return true;
  }

  public Starter getStarter()
  {
    return starter;
  }

  /** Starts the run; false (with the problems printed) when nothing can start it. */
  public boolean start()
  {
    List problems = new ArrayList();
    if (starter == null)
    {
      Node node = getContextNodeForRun(getContext());
      for (AbstractStarterFactory f : Runner.getRunner().getStarterFactories())
      {
        Object info = f.canStart(this, node, problems);
        if (info != null)
        {
          starter = f.createStarter(this, node, info);
          break;
        }
      }
    }
    if (starter == null || !starter.canStart(problems))
    {
      for (Object p : problems)
        System.err.println(p);
      return false;
    }
    return starter.start();
  }
}
