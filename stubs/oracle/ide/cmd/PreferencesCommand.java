// Stand-in for the IDE host API (not rebuilt here): Tools > Preferences: the preference pages the manifest declares, in
// one dialog; a page is made and entered when first chosen, and on OK every entered page is left (the settings' listeners
// hear of the pages' changes once, when all are left) and the settings saved.
package oracle.ide.cmd;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.HierarchyEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.ide.Ide;
import oracle.ide.config.Preferences;
import oracle.ide.controller.Command;
import oracle.ide.panels.Traversable;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.Namespace;

public class PreferencesCommand extends Command
{
  /** Page labels and their classes, in the manifest's order. */
  private static final Map<String, String> s_pages = new LinkedHashMap<String, String>();

  public PreferencesCommand()
  {
    super(-1, NO_CHANGE, "Preferences");
  }

  /** The launcher adds each page the manifest declares. */
  public static synchronized void addPage(String label, String className)
  {
    s_pages.put(label, className);
  }

  @Override
  public int doit()
  {
    final Map<String, String> pages;
    synchronized (PreferencesCommand.class)
    {
      pages = new LinkedHashMap<String, String>(s_pages);
    }
    final TraversableContext context = new TraversableContext(new Namespace(), TraversableContext.FORWARD_TRAVERSAL);
    final Map<String, Traversable> entered = new LinkedHashMap<String, Traversable>();
    final JPanel cards = new JPanel(new CardLayout());
    // the page shown is whole: a dialog narrower than the page needs widens to it (on the screen), and never narrows
    final Runnable fit = () -> {
      Window dialog = SwingUtilities.getWindowAncestor(cards);
      Rectangle screen = dialog.getGraphicsConfiguration().getBounds();
      for (Component page : cards.getComponents())
      {
        if (!page.isVisible())
          continue;
        int width = Math.min(dialog.getWidth() - cards.getWidth() + page.getMinimumSize().width, screen.width);
        if (width > dialog.getWidth())
          dialog.setBounds(Math.min(dialog.getX(), screen.x + screen.width - width), dialog.getY(), width, dialog.getHeight());
      }
    };
    // a page chosen while the dialog is not showing is fitted when it shows, after the window system has placed it
    cards.addHierarchyListener(e -> {
      if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && cards.isShowing())
        SwingUtilities.invokeLater(fit);
    });
    final JList<String> list = new JList<String>(pages.keySet().toArray(new String[0]));
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    list.addListSelectionListener(e -> {
      String label = list.getSelectedValue();
      if (e.getValueIsAdjusting() || label == null)
        return;
      if (!entered.containsKey(label))
      {
        Component gui;
        try
        {
          java.lang.reflect.Constructor<?> ctor = Class.forName(pages.get(label)).getDeclaredConstructor();
          ctor.setAccessible(true);
          Traversable page = (Traversable) ctor.newInstance();
          page.onEntry(context);
          entered.put(label, page);
          gui = page.getComponent();
        }
        catch (ReflectiveOperationException | LinkageError | RuntimeException ex)
        {
          Logger.getLogger(PreferencesCommand.class.getName()).log(Level.WARNING, "cannot open page " + pages.get(label), ex);
          gui = new JLabel("Not available: " + pages.get(label));
        }
        cards.add(gui, label);
      }
      ((CardLayout) cards.getLayout()).show(cards, label);
      if (cards.isShowing())
        fit.run();
    });
    JPanel content = new JPanel(new BorderLayout(8, 0));
    JScrollPane listPane = new JScrollPane(list);
    listPane.setPreferredSize(new Dimension(240, 480));
    content.add(listPane, BorderLayout.WEST);
    content.add(cards, BorderLayout.CENTER);
    JEWTDialog dialog = JEWTDialog.createDialog(Ide.getMainWindow(), "Preferences", JEWTDialog.BUTTON_OK | JEWTDialog.BUTTON_CANCEL);
    dialog.setContent(content);
    dialog.setResizable(true);
    dialog.setSize(1000, 640);
    if (!pages.isEmpty())
      list.setSelectedIndex(0);
    while (dialog.runDialog())
    {
      List<String> refused = new ArrayList<String>();
      Preferences.getPreferences().getProperties().holdChanges();
      try
      {
        for (Map.Entry<String, Traversable> page : entered.entrySet())
        {
          try
          {
            page.getValue().onExit(context);
          }
          catch (TraversalException ex)
          {
            refused.add(page.getKey() + ": " + ex.getMessage());
            list.setSelectedValue(page.getKey(), true);
          }
        }
      }
      finally
      {
        Preferences.getPreferences().getProperties().fireHeldChanges();
      }
      if (refused.isEmpty())
      {
        try
        {
          Preferences.getPreferences().save();
          return OK;
        }
        catch (java.io.IOException ex)
        {
          refused.add(ex.getMessage());
        }
      }
      JOptionPane.showMessageDialog(dialog, String.join("\n", refused), "Preferences", JOptionPane.WARNING_MESSAGE);
    }
    return CANCEL;
  }
}
