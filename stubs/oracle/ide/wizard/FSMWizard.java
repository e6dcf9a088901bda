// Stand-in for the IDE host API (not rebuilt here): a wizard that walks the pages of a state machine: each page is entered and left through a TraversableContext over the wizard's data; Finish runs the commit listeners.
package oracle.ide.wizard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Image;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import oracle.bali.ewt.wizard.BaseWizard;
import oracle.ide.panels.ApplyEvent;
import oracle.ide.panels.CommitListener;
import oracle.ide.panels.Traversable;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.Namespace;

public class FSMWizard<T extends Namespace> extends BaseWizard implements WizardCallbacks
{
  private final FSM _fsm;
  private final T _data;
  private final TraversableContext _context;
  private final Map<String, Traversable> _pages = new HashMap<String, Traversable>();
  private final Deque<String> _history = new ArrayDeque<String>();
  private final List<CommitListener> _commitListeners = new ArrayList<CommitListener>();
  private final JLabel _title = new JLabel();
  private final DefaultListModel<String> _roadmapModel = new DefaultListModel<String>();
  private final JList<String> _roadmap = new JList<String>(_roadmapModel);
  private final JScrollPane _roadmapScroller = new JScrollPane(_roadmap);
  private final JLabel _image = new JLabel();
  private String _wizardTitle;
  private String _state;
  private boolean _showStepNumber;
  private boolean _started;

  public FSMWizard(FSM fsm, T data)
  {
    _fsm = fsm;
    _data = data;
    _context = new TraversableContext(data, TraversableContext.FORWARD_TRAVERSAL);
    _context.setWizardCallbacks(this);
    _title.setBorder(BorderFactory.createEmptyBorder(8, 8, 4, 8));
    _title.setFont(_title.getFont().deriveFont(java.awt.Font.BOLD, _title.getFont().getSize2D() + 2f));
    add(_title, BorderLayout.NORTH);
    _roadmap.setEnabled(false);
    _roadmapScroller.setVisible(false);
    javax.swing.JPanel west = new javax.swing.JPanel(new BorderLayout());
    west.add(_image, BorderLayout.NORTH);
    west.add(_roadmapScroller, BorderLayout.CENTER);
    add(west, BorderLayout.WEST);
    for (Step s : fsm.getSteps())
      _roadmapModel.addElement(s.getTitle());
  }

  public FSMWizard(Step[] steps, T data)
  {
    this(FSMBuilder.newFSM(steps), data);
  }

  public T getData()
  {
    return _data;
  }

  public TraversableContext getTraversableContext()
  {
    return _context;
  }

  public void setWizardTitle(String title)
  {
    _wizardTitle = title;
    if (getDialog() != null)
      getDialog().setTitle(title);
  }

  public String getWizardTitle()
  {
    return _wizardTitle;
  }

  public void setShowStepNumber(boolean show)
  {
    _showStepNumber = show;
  }

  public void setRoadmapVisible(boolean visible)
  {
    _roadmapScroller.setVisible(visible);
  }

  public void updateImage(Image image)
  {
    _image.setIcon(image != null ? new ImageIcon(image) : null);
  }

  /**
   * This stub ignores the logo image, whereas the host's wizard shows it beside the pages.
   */
  public void setLogoImage(Image image)
  {
  }

  /**
   * This stub never adds a welcome page, whatever the flag; the host's wizard adds one before the
   * first step when it is set.
   */
  public void setWelcomePageAdded(boolean added)
  {
  }

  /**
   * This stub never adds a finish page, whatever the flag; the host's wizard adds one after the
   * last step when it is set.
   */
  public void setFinishPageAdded(boolean added)
  {
  }

  public void addCommitListener(CommitListener l)
  {
    _commitListeners.add(l);
  }

  public void removeCommitListener(CommitListener l)
  {
    _commitListeners.remove(l);
  }

  private oracle.bali.ewt.wizard.WizardDialog getDialog()
  {
    java.awt.Window w = SwingUtilities.getWindowAncestor(this);
    return w instanceof oracle.bali.ewt.wizard.WizardDialog ? (oracle.bali.ewt.wizard.WizardDialog) w : null;
  }

  /** Enters the start page when the wizard is first shown. */
  @Override
  public void addNotify()
  {
    super.addNotify();
    if (getDialog() != null && _wizardTitle != null)
      getDialog().setTitle(_wizardTitle);
    if (!_started)
    {
      _started = true;
      enter(_fsm.getStartState(), TraversableContext.FORWARD_TRAVERSAL);
    }
  }

  private Traversable page(String state)
  {
    Traversable t = _pages.get(state);
    if (t == null)
    {
      t = _fsm.getState(state).step.createTraversable();
      _pages.put(state, t);
    }
    return t;
  }

  private void enter(String state, int direction)
  {
    _state = state;
    FSM.State s = _fsm.getState(state);
    Traversable t = page(state);
    _context.setDirection(direction);
    boolean last = s.isFinal || _fsm.next(state, null) == null && s.transitions.isEmpty();
    setBackEnabled(!_history.isEmpty());
    setNextEnabled(!last);
    setFinishEnabled(last);
    int index = _fsm.getSteps().indexOf(s.step);
    String title = s.step.getTitle();
    _title.setText(_showStepNumber && title != null ? "Step " + (index + 1) + " of " + _roadmapModel.size() + ": " + title : title);
    _roadmap.setSelectedIndex(index);
    // a page is in the wizard when it is entered: it may lay out its parent on entry (the preview of a given data file)
    setPage(t.getComponent());
    t.onEntry(_context);
  }

  /** Leaves the current page; false when it refused. */
  private boolean leave(int direction)
  {
    _context.setDirection(direction);
    try
    {
      page(_state).onExit(_context);
      return true;
    }
    catch (TraversalException e)
    {
      e.showMessageDialog(this);
      return false;
    }
  }

  @Override
  protected void next()
  {
    // the page is left first: its exit transition may rest on what onExit stored
    if (!leave(TraversableContext.FORWARD_TRAVERSAL))
      return;
    String next = _fsm.next(_state, page(_state).getExitTransition());
    if (next == null)
      return;
    _history.push(_state);
    enter(next, TraversableContext.FORWARD_TRAVERSAL);
  }

  @Override
  protected void back()
  {
    if (_history.isEmpty() || !leave(TraversableContext.BACKWARD_TRAVERSAL))
      return;
    enter(_history.pop(), TraversableContext.BACKWARD_TRAVERSAL);
  }

  @Override
  protected boolean finish()
  {
    if (!leave(TraversableContext.FORWARD_TRAVERSAL))
      return false;
    ApplyEvent event = new ApplyEvent(_context);
    try
    {
      for (CommitListener l : new ArrayList<CommitListener>(_commitListeners))
        l.checkCommit(event);
      for (CommitListener l : new ArrayList<CommitListener>(_commitListeners))
        l.commit(event);
      return true;
    }
    catch (TraversalException e)
    {
      for (CommitListener l : new ArrayList<CommitListener>(_commitListeners))
        l.rollback(event);
      e.showMessageDialog(this);
      return false;
    }
  }

  @Override
  protected void cancel()
  {
    ApplyEvent event = new ApplyEvent(_context);
    for (CommitListener l : new ArrayList<CommitListener>(_commitListeners))
      l.cancel(event);
  }

  public void wizardEnableButtons(Boolean back, Boolean next, Boolean finish)
  {
    if (back != null)
      setBackEnabled(back);
    if (next != null)
      setNextEnabled(next);
    if (finish != null)
      setFinishEnabled(finish);
  }

  /** Next is offered only when the expected transition leads somewhere. */
  public void wizardUpdateExpectedTransition(Object transition)
  {
    if (_state != null)
      setNextEnabled(_fsm.next(_state, transition) != null);
  }

  public void wizardSetInitialFocus(Component component)
  {
    if (component != null)
      SwingUtilities.invokeLater(component::requestFocusInWindow);
  }
}
