package oracle.dbtools.raptor.navigator.filter;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.util.Collections;

import javax.swing.JLabel;

import oracle.dbtools.raptor.navigator.db.xml.QueryAttributeInstance;
import oracle.dbtools.raptor.query.QueryParameter;
import oracle.dbtools.raptor.ui.LayoutControl.GBC;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

/**
 * The schema filter dialog: one criterion on the schema name that every folder of a schema
 * applies. It edits the QueryAttributeInstance under "Attribute" with the FilterDetails under
 * "Details"; leaving it with an empty value clears the filter (null).
 */
public class SchemaFilterPanel extends DefaultTraversablePanel
{
  private final FilterEntryPanel m_entry = new FilterEntryPanel();

  public SchemaFilterPanel()
  {
    setLayout(new GridBagLayout());
    add(new JLabel(FilterResources.getString(FilterResources.LABEL_FILTER_INSTRUCTIONS)), GBC.gbc(0, 0, 1, 1, GBC.Inset.FIRST_LINE_START_COMP, GBC.Fill.X, GBC.Spring.X));
    add(m_entry, GBC.gbc(0, 1, 1, 1, GBC.Inset.LINE_START_COMP, GBC.Fill.X, GBC.Spring.X));
  }

  @Override
  public void onEntry(TraversableContext context)
  {
    QueryAttributeInstance inst = (QueryAttributeInstance) context.find("Attribute");
    FilterDetails details = (FilterDetails) context.find("Details");
    m_entry.init(details != null ? details : new FilterDetails(), inst,
                 Collections.<QueryParameter>singletonList(inst.getAttribute()));
  }

  @Override
  public void onExit(TraversableContext context) throws TraversalException
  {
    context.put("Attribute", m_entry.commit());
  }

  public Component getInitialFocusComponent()
  {
    return m_entry.getDefaultFocusComponent();
  }
}
