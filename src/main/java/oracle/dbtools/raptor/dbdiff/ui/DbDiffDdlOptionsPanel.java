/*
 * Turns the diff options of a DDLFormat into check boxes and writes the boxes back into the
 * format. getPanel reads each option that the format marks as shown into a box, in a fixed order.
 * getFormat then copies every box's state through the matching setter. getPanel has to run before
 * getFormat; otherwise no box exists and nothing is written back.
 */
package oracle.dbtools.raptor.dbdiff.ui;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import oracle.dbtools.raptor.ddl.DDLFormat;
import oracle.dbtools.raptor.ddl.DDLFormatHelper;
import oracle.dbtools.raptor.ddl.DDLResources;
import oracle.dbtools.raptor.extract.ui.panels.DdlOptionsPanel;
import oracle.ide.util.ResourceUtils;

/**
 * The options of a database diff: how the compare treats schemas, storage, constraints and the
 * like, and what the generated script holds. A check box is shown for each option the format has
 * turned on for showing.
 */
public class DbDiffDdlOptionsPanel extends DdlOptionsPanel
{
  private static final long serialVersionUID = 1L;

  /**
   * Filled only by getPanel, and getFormat writes back exactly these boxes.
   */
  private final List<Option> _options = new ArrayList<Option>();

  /**
   * A check box paired with the setter that its state is written back through.
   */
  private static final class Option
  {
    final JCheckBox box = new JCheckBox();
    final Consumer<Boolean> setter;

    Option(String key, boolean value, Consumer<Boolean> setter)
    {
      ResourceUtils.resButton(box, DDLFormatHelper.getLabelText(key));
      box.setSelected(value);
      this.setter = setter;
    }
  }

  public DbDiffDdlOptionsPanel(DDLFormat format)
  {
    super(format);
  }

  /**
   * Options the format hides get no box, so getFormat leaves their values unchanged; the getter is
   * read once, here, to give the box its starting state.
   */
  private void add(boolean show, String key, BooleanSupplier getter, Consumer<Boolean> setter)
  {
    if (show)
    {
      _options.add(new Option(key, getter.getAsBoolean(), setter));
    }
  }

  /**
   * @return a panel of the options' check boxes, in two columns
   */
  public JPanel getPanel()
  {
    setFormat(_format);
    DDLFormat f = _format;
    // Cleared so that a second call does not duplicate the boxes; boxes from an earlier panel are
    // no longer written back.
    _options.clear();
    add(f.getShowGenerateSchema(), DDLFormat.GEN_SCHEMA, f::getGenerateSchema, f::setGenerateSchema);
    add(f.getShowGenerateConstraints(), DDLFormat.GEN_CON, f::getGenerateConstraints, f::setGenerateConstraints);
    add(f.getShowGenerateConstraintIndexes(), DDLFormat.GEN_CON_IDX, f::getGenerateConstraintIndexes, f::setGenerateConstraintIndexes);
    add(f.getShowGenerateRefConstraints(), DDLFormat.GEN_REF_CON, f::getGenerateRefConstraints, f::setGenerateRefConstraints);
    add(f.getShowGeneratePasswordValue(), DDLFormat.GEN_PASS, f::getGeneratePasswordValue, f::setGeneratePasswordValue);
    add(f.getShowGenerateSQLTerminator(), DDLFormat.GEN_SQL_TERM, f::getGenerateSQLTerminator, f::setGenerateSQLTerminator);
    add(f.getShowGenerateComments(), DDLFormat.GEN_COMMENTS, f::getGenerateComments, f::setGenerateComments);
    add(f.getShowIgnorePhysicalAttributes(), DDLFormat.IGN_PHYS, f::getIgnorePhysicalAttributes, f::setIgnorePhysicalAttributes);
    add(f.getShowIgnoreSchema(), DDLFormat.IGN_SCHEMA, f::getIgnoreSchema, f::setIgnoreSchema);
    add(f.getShowIgnoreSegmentAttributes(), DDLFormat.IGN_SEG_ATTR, f::getIgnoreSegmentAttributes, f::setIgnoreSegmentAttributes);
    add(f.getShowIgnoreStorage(), DDLFormat.IGN_STG, f::getIgnoreStorage, f::setIgnoreStorage);
    add(f.getShowIgnoreTableColumnPosition(), DDLFormat.IGN_TBL_COL_POS, f::getIgnoreTableColumnPosition, f::setIgnoreTableColumnPosition);
    add(f.getShowIgnoreTablespace(), DDLFormat.IGN_TABLESPACE, f::getIgnoreTablespace, f::setIgnoreTablespace);
    add(f.getShowMatchConstraintsByName(), DDLFormat.MATCH_CONS_BY_NAME, f::getMatchConstraintsByName, f::setMatchConstraintsByName);
    add(f.getShowReportConstraintNameDifferences(), DDLFormat.RPT_CONS_NAME_DIFF, f::getReportConstraintNameDifferences,
      f::setReportConstraintNameDifferences);
    add(f.getShowStatistics(), DDLFormat.STATS, f::getStatistics, f::setStatistics);
    add(f.getShowIgnorePartitioning(), DDLFormat.IGN_PARTITIONING, f::getIgnorePartitioning, f::setIgnorePartitioning);
    add(f.getShowIgnoreHighValues(), DDLFormat.IGN_HIGH_VALUES, f::getIgnoreHighValues, f::setIgnoreHighValues);
    add(f.getShowLogicalCompare(), DDLFormat.LOG_COMPARE, f::getLogicalCompare, f::setLogicalCompare);

    // Zero rows and two columns: the grid adds rows as needed and fills them left to right, so the
    // boxes appear in the order of the add calls above. For example, five shown options make three
    // rows, with the last one half empty.
    JPanel panel = new JPanel(new GridLayout(0, 2, 10, 3));
    panel.setBorder(BorderFactory.createTitledBorder(DDLResources.getString("DDL_OPTIONS"))); //$NON-NLS-1$
    for (Option o : _options)
    {
      panel.add(o.box);
    }
    return panel;
  }

  /**
   * @return the format with the options as checked
   */
  @Override
  public DDLFormat getFormat()
  {
    // The base result is discarded; it is called first so that the setters below have the last
    // word on the shown options.
    super.getFormat();
    for (Option o : _options)
    {
      o.setter.accept(o.box.isSelected());
    }
    return _format;
  }
}
