/*
 * Builds one editable row of a navigator filter: an attribute combo, a predicate combo, a value
 * area that switches between an empty card, a single field and a lower/upper pair, and a
 * case-sensitive checkbox. init fills the attribute combo from the given parameters and loads an
 * existing QueryAttributeInstance into the controls, and commit reads the controls back into a new
 * instance. The inner listener L ties the two combos together: a new attribute rebuilds the
 * predicate list from FilterDetails according to the attribute's type, and the chosen predicate
 * decides which value card is visible. m_paramMap, filled by init, maps the text shown in the
 * attribute combo back to its parameter and is read by commit and nameChanged. init must run
 * before commit or any attribute change, since m_details and m_paramMap are only set there.
 */
package oracle.dbtools.raptor.navigator.filter;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.controls.ControlsArb;
import oracle.dbtools.raptor.controls.SquareIconButton;
import oracle.dbtools.raptor.navigator.DatabaseNavigatorResources;
import oracle.dbtools.raptor.navigator.OracleNavigatorResource;
import oracle.dbtools.raptor.navigator.db.xml.Predicate;
import oracle.dbtools.raptor.navigator.db.xml.QueryAttributeInstance;
import oracle.dbtools.raptor.query.Column;
import oracle.dbtools.raptor.query.QueryParameter;
import oracle.dbtools.raptor.ui.LayoutControl.GBC;
import oracle.ide.controls.NonNullableComboBoxModel;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.help.HelpSystem;
import oracle.ide.panels.TraversalException;
import oracle.javatools.icons.OracleIcons;
import oracle.javatools.util.ModelUtil;

public class FilterEntryPanel extends JPanel
{
  /**
   * Card names inside m_pnlValues; predicateChanged shows the null card for NULL, NOT_NULL and
   * COMPLEX, the between card for BETWEEN and NOT_BETWEEN, and the normal card otherwise.
   */
  private static final String NULL_PANEL_KEY = "null";    // NOI18N
  private static final String NORMAL_PANEL_KEY = "normal";    // NOI18N
  private static final String BETWEEN_PANEL_KEY = "between";  // NOI18N

  // Instance Members
  private JComboBox m_cmbName = new JComboBox();
  /**
   * Its model is replaced in nameChanged with the predicates FilterDetails supports for the
   * selected attribute's type.
   */
  private JComboBox m_cmbPred = new JComboBox();
  private JPanel m_pnlValues = new JPanel();
  private CardLayout m_layoutValues = new CardLayout();

  // Empty panel to make the card layout behave
  private JPanel m_pnlNull = new JPanel();

  // Normal Panel
  private JPanel m_pnlNormal = new JPanel();
  /**
   * Set as the layout of m_pnlNormal in jbInit.
   */
  private GridBagLayout m_layoutBetween = new GridBagLayout();
  private JTextField m_fldNormal = new JTextField(10);

  // Between Panel
  private JPanel m_pnlBetween = new JPanel();
  /**
   * Set as the layout of m_pnlBetween in jbInit.
   */
  private GridBagLayout m_layoutNormal = new GridBagLayout();
  private JTextField m_fldLower = new JTextField(6);
  private JLabel m_lblBetween = new JLabel();
  private JTextField m_fldUpper = new JTextField(6);
  private JCheckBox m_chkCase = new JCheckBox();
  
  // Date Select
  private JButton m_dateButton;
  /**
   * The three date buttons are visible only while the selected attribute's type is "DATE"; each
   * opens a FilterDateEditPanel dialog and copies the accepted value into its own text field.
   */
  private JButton m_dateLowerButton;
  private JButton m_dateUpperButton;

  // Data Members
  private L m_listener = new L();
  /**
   * Keyed by the text shown in m_cmbName (prompt, localized exclude label, column ID or name);
   * when two parameters produce the same text, the later one replaces the earlier.
   */
  private Map<String, QueryParameter> m_paramMap = new HashMap<String, QueryParameter>();
  /**
   * Type the predicate model was last built for; the starting value differs from the real type
   * names, so the first nameChanged always builds the model.
   */
  private String m_type = "<UNINITIALIZED>"; // NOI18N
  /**
   * Supplies the supported predicates per type category and whether case-insensitive filtering is
   * allowed.
   */
  private FilterDetails m_details;


  public FilterEntryPanel()
  {
    super();
    try
    {
      // Any exception while building the controls is logged, with its first stack frame as the
      // message, rather than passed to the caller.
      jbInit();
    }
    catch( Exception ex )
    {
      // we don't have any way of displaying an error so
      // log it for the developers' benefit
    	Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.getStackTrace()[ 0 ].toString(), ex);
    }
  }


  /**
   * Loads the attribute choices and the values of the given instance into the controls; instance's
   * attribute should be one of attrList for its selection to show.
   */
  public void init( FilterDetails details,
                    QueryAttributeInstance instance,
                    List<QueryParameter> attrList )
  {
    m_details = details;

    // Populate the attribute names
    String[] attrNames = new String[ attrList.size() ];
    int index = 0;

    for( QueryParameter param : attrList )
    {
      // The prompt is preferred; without one a Column shows its ID and any other parameter its
      // name.
      String text = param.getPrompt();

      if( text == null )
      {
        // if a column use the id it is what we search against
        text = (param instanceof Column ? ((Column) param).getID() : param.getName());
      }

      // Localize the strings
      if ( text.startsWith( "Exclude" ) )
      {
        // Only these four exact English texts are replaced by localized strings; any other text
        // starting with "Exclude" is shown as it is.
        switch ( text )
        {
          case "Exclude Recycle Bin" :
            text = OracleNavigatorResource.get( "EXCLUDEBIN" );
            break;

          case "Exclude Generated Objects" :
            text = OracleNavigatorResource.get( "EXCLUDEGEN" );
            break;

          case "Exclude MVs" :
            text = OracleNavigatorResource.get( "EXCLUDEMVS" );
            break;

          case "Exclude AQs" :
            text = OracleNavigatorResource.get( "EXCLUDEAQS" );
            break;
        }
      }

      m_paramMap.put( text, param );
      attrNames[ index++ ] = text;
    }

    // The combo holds the display texts, so commit and nameChanged must look them up in
    // m_paramMap.
    m_cmbName.setModel( new NonNullableComboBoxModel(attrNames) );

    // Populate the instance values
    QueryParameter attr = instance.getAttribute();
    // Derived the same way as the fallback text above, so it can be matched against each
    // parameter.
    String fname = attr.getName();

    // if attr is a Column then use ID
    if (attr instanceof Column) 
    	fname = ((Column)attr).getID();
    // The combo shows the displayed text, which may be a prompt, so select the matching entry's text
    for( Map.Entry<String, QueryParameter> entry : m_paramMap.entrySet() )
    {
      QueryParameter p = entry.getValue();
      // Example: a column with ID "OBJECT_NAME" and prompt "Name" turns fname into "Name", the
      // text the combo actually holds.
      if( fname != null && fname.equals( p instanceof Column ? ((Column) p).getID() : p.getName() ) )
      {
        fname = entry.getKey();
        break;
      }
    }
    m_cmbName.setSelectedItem( fname );
    // Called directly so the predicate model for this type exists before the predicate is selected
    // below; a predicate missing from that model leaves the combo's selection as it was.
    nameChanged();

    Predicate pred = instance.getPredicate();
    m_cmbPred.setSelectedItem( pred );
    // Called directly so the matching value card shows even when selecting the predicate fires no
    // item event.
    predicateChanged();

    String []values = instance.getValues();

    if( values != null )
    {
      // Between predicates carry a lower and an upper bound, in that order.
      if( pred == Predicate.BETWEEN || pred == Predicate.NOT_BETWEEN )
      {
        assert( values.length == 2 );
        m_fldLower.setText( values[ 0 ] );
        m_fldUpper.setText( values[ 1 ] );
      }
      else if( pred != Predicate.NULL && pred != Predicate.NOT_NULL && pred != Predicate.COMPLEX )
      {
        // Any other value-taking predicate keeps only its first value.
        m_fldNormal.setText( values[ 0 ] );
      }
    }

    // When the checkbox is disabled (non-character type or no case-insensitive support) it is
    // forced on, matching what commit records in that state.
    m_chkCase.setSelected( !m_chkCase.isEnabled() ||
                           instance.isCaseSensitive() );
  }


  /**
   * Returns null when the value fields are left empty, and throws TraversalException when exactly
   * one between bound is filled; for example lower "1" and upper "" throws, while both empty
   * returns null.
   */
  public QueryAttributeInstance commit() throws TraversalException
  {
    // Extract the value from the controls and return the instance
    boolean isIncomplete = false;
    String[] values;
    String n = (String) m_cmbName.getSelectedItem();
    // The selected text must be a key of m_paramMap, which init guarantees for entries it put into
    // the combo.
    QueryParameter attr = m_paramMap.get( n );

    Predicate pred = (Predicate) m_cmbPred.getSelectedItem();

    if( pred == Predicate.NULL ||
        pred == Predicate.NOT_NULL )
    {
      // NULL and NOT_NULL take no value, so they are never incomplete.
      values = new String[ 0 ];
    }
    else if( pred == Predicate.BETWEEN || pred == Predicate.NOT_BETWEEN )
    {
      String []temp = new String[ 2 ];
      temp[ 0 ] = m_fldLower.getText();
      temp[ 1 ] = m_fldUpper.getText();

      boolean lowerHasLength = ModelUtil.hasLength( temp[ 0 ] );
      boolean upperHasLength = ModelUtil.hasLength( temp[ 1] );

      if ( lowerHasLength )
      {
        if ( !upperHasLength )
        {
          // Missing bounds 
          throw new TraversalException(
                      DatabaseNavigatorResources.getString( "FILTER_MISSING_BOUNDS" ) );
        }
      }
      else if ( upperHasLength )
      {
        // Missing bounds 
        throw new TraversalException(
                    DatabaseNavigatorResources.getString( "FILTER_MISSING_BOUNDS" ) );
      }
      else
      {
        isIncomplete = true;
      }
      
      // Both bounds are kept as typed; no ordering between them is checked.
      values = new String[] {temp[ 0 ], temp[ 1 ]};
    }
    else
    {
      // Tested on the attribute's type, not the predicate, because complex attributes keep their
      // single COMPLEX predicate and take no value.
      if( "COMPLEX_PREDICATE".equals( attr.getType() ) )
      {
        values = new String[ 0 ];
      }
      else
      {
        String temp = m_fldNormal.getText();
        if ( !ModelUtil.hasLength( temp ) )
        {
          isIncomplete = true;
        }

        values = new String[] {temp };
      }
    }

    QueryAttributeInstance retValue = null;

    // Only return the instance if everything is filled in
    if( !isIncomplete )
    {
      // A disabled checkbox counts as case sensitive, the same rule init uses when loading.
      retValue = new QueryAttributeInstance( attr, pred, values, ( !m_chkCase.isEnabled() ||
                                                                    m_chkCase.isSelected() ) );
    }

    return retValue;
  }


  /**
   * Requested component to be default focus, based on current predicate choice
   * @return the component that should get the focus
   */
  Component getDefaultFocusComponent ()
  {
    Component result = null;

    Predicate pred = (Predicate) m_cmbPred.getSelectedItem();

    // A predicate must be selected, since switching on a null enum throws NullPointerException.
    switch ( pred )
    {
      case COMPLEX:
        result = m_cmbName;
        break;

      case NULL:
      case NOT_NULL:
        result = m_cmbPred;
        break;

      case BETWEEN:
      case NOT_BETWEEN:
        result = m_fldLower;
        break;

      default:
        result = m_fldNormal;
        break;
    }

    return result;
  }


  /**
   * Places the name combo, predicate combo, value cards and checkbox in columns 0 to 3 of one row,
   * with the value cards taking the spare width.
   */
  private void jbInit() throws Exception
  {
    this.setLayout( new GridBagLayout() );
    m_cmbName.addItemListener( m_listener );
    m_cmbName.getAccessibleContext().setAccessibleName( FilterResources.getString(FilterResources.NAME_CRITERIA) );
    m_cmbPred.addItemListener( m_listener );
    m_cmbPred.getAccessibleContext().setAccessibleName( FilterResources.getString(FilterResources.NAME_PREDICATE) );
    m_pnlValues.setLayout( m_layoutValues );
    m_pnlNormal.setLayout( m_layoutNormal );
    m_pnlBetween.setLayout( m_layoutBetween );
    m_lblBetween.setText( FilterResources.getString( FilterResources.LABEL_AND ) );
    m_fldNormal.getAccessibleContext().setAccessibleName( FilterResources.getString(FilterResources.NAME_VALUE) );
    m_fldLower.getAccessibleContext().setAccessibleName( FilterResources.getString(FilterResources.NAME_LOWER_BOUND) );
    m_fldUpper.getAccessibleContext().setAccessibleName( FilterResources.getString(FilterResources.NAME_UPPER_BOUND) );
    m_chkCase.setText( FilterResources.getString( FilterResources.LABEL_CASE_SENSITIVE ) );
    this.add( m_cmbName, GBC.gbc(0, 0, 1, 1, GBC.Inset.LINE_START_COMP ) );
    this.add( m_cmbPred, GBC.gbc(1, 0, 1, 1, GBC.Inset.LINE_CONTROL2CONTROL_COMP ) );
    // Added first, so CardLayout shows the empty card until predicateChanged picks another.
    m_pnlValues.add( m_pnlNull, NULL_PANEL_KEY );
    
    /********************* Normal Panel **********************************/
    
    m_pnlNormal.add( m_fldNormal, new GridBagConstraints( 0, 0, 3, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
    
    // The single-value field spans columns 0 to 2, so this button sits at column 4 to the right of
    // it.
    m_dateButton = new SquareIconButton(OracleIcons.getIcon("edit.png"));
    m_dateButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        FilterDateEditPanel panel = new FilterDateEditPanel( null );
        
        JEWTDialog dialog = OnePageWizardDialogFactory.createJEWTDialog( panel, panel.getDefaultComponent(),
            ControlsArb.getString("RESULTSET_EDIT_VALUE_TITLE")  );
        HelpSystem.getHelpSystem().registerTopic( panel, panel.getHelpTopicId() );
        dialog.setResizable( true );

        // runDialog returns true only when the dialog is accepted; a cancel leaves the field
        // untouched.
        if (WizardLauncher.runDialog( dialog ))
        {  
          try
          {
            m_fldNormal.setText( panel.getValue() );
          }
          catch (Exception e)
          {
        	  Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[ 0 ].toString(), e);
          }
        }
      }
    } );
    m_pnlNormal.add(m_dateButton, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, 
              GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));    

    this.m_pnlValues.add( m_pnlNormal, NORMAL_PANEL_KEY );

    /**************************** Between Panel ******************************/
    
    m_pnlBetween.add( m_fldLower, new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
    
    // Same dialog as the single-value button, but its result goes into the lower bound.
    m_dateLowerButton = new SquareIconButton(OracleIcons.getIcon("edit.png"));
    m_dateLowerButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        FilterDateEditPanel panel = new FilterDateEditPanel( null );
        
        JEWTDialog dialog = OnePageWizardDialogFactory.createJEWTDialog( panel, panel.getDefaultComponent(),
            ControlsArb.getString("RESULTSET_EDIT_VALUE_TITLE")  );
        HelpSystem.getHelpSystem().registerTopic( panel, panel.getHelpTopicId() );
        dialog.setResizable( true );

        if (WizardLauncher.runDialog( dialog ))
        {  
          try
          {
            m_fldLower.setText( panel.getValue() );
          }
          catch (Exception e)
          {
        	  Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[ 0 ].toString(), e);
          }
        }
      }
    } );
    m_pnlBetween.add(m_dateLowerButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
              GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    
    // The "and" label separates the bounds with 5 pixels on each side.
    m_pnlBetween.add( m_lblBetween, new GridBagConstraints( 2, 0, 1, 1, 0.0, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 5, 0, 5 ), 0, 0 ) );
    
    m_pnlBetween.add( m_fldUpper, new GridBagConstraints( 3, 0, 1, 1, 1.0, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
    
    // Same dialog again, writing into the upper bound.
    m_dateUpperButton = new SquareIconButton(OracleIcons.getIcon("edit.png"));
    m_dateUpperButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        FilterDateEditPanel panel = new FilterDateEditPanel( null );
        
        JEWTDialog dialog = OnePageWizardDialogFactory.createJEWTDialog( panel, panel.getDefaultComponent(),
            ControlsArb.getString("RESULTSET_EDIT_VALUE_TITLE")  );
        HelpSystem.getHelpSystem().registerTopic( panel, panel.getHelpTopicId() );
        dialog.setResizable( true );

        if (WizardLauncher.runDialog( dialog ))
        {  
          try
          {
            m_fldUpper.setText( panel.getValue() );
          }
          catch (Exception e)
          {
        	  Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[ 0 ].toString(), e);
          }
        }
      }
    } );
    m_pnlBetween.add(m_dateUpperButton, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, 
              GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));    

    this.m_pnlValues.add( m_pnlBetween, BETWEEN_PANEL_KEY );

    // Fill and spring on X let the value area absorb any extra row width.
    this.add( m_pnlValues, GBC.gbc(2, 0, 1, 1, GBC.Inset.LINE_CONTROL2CONTROL_COMP, GBC.Fill.X, GBC.Spring.X) );

    this.add( m_chkCase, GBC.gbc(3, 0, 1, 1, GBC.Inset.LINE_CONTROL2CONTROL_COMP ) );
  }


  /**
   * Rebuilds the predicate list and case setting only when the attribute type changes; the date
   * buttons are updated on every call.
   */
  private void nameChanged()
  {
    String n = (String) m_cmbName.getSelectedItem();

    if( n != null )
    {
      QueryParameter attr = m_paramMap.get( n );
      String type = attr.getType();
      updateDateSelectButton(type);
      
      if( ModelUtil.areDifferent( type, m_type ) )
      {
        m_type = type;

        // Remember the current predicate so it can be restored
        Predicate pred = (Predicate) m_cmbPred.getSelectedItem();
        // Re-enabled first because an earlier complex attribute may have disabled them.
        m_cmbPred.setEnabled( true );
        m_fldNormal.setEnabled( true );

        Set validPreds;
        boolean caseSupported = false;

        // "NUMBER" and "DATE" map to their categories, "COMPLEX_PREDICATE" to COMPLEX with the
        // predicate combo and value field locked, and every other type, null included, to
        // CHARACTER.
        if( "NUMBER".equals( type ) )
        {
          validPreds = m_details.getSupportedPredicates( FilterDetails.TypeCategory.NUMBER );
        }
        else if( "DATE".equals( type ) )
        {
          validPreds = m_details.getSupportedPredicates( FilterDetails.TypeCategory.DATETIME );
        }
        else if( "COMPLEX_PREDICATE".equals( type ) )
        {
          validPreds = m_details.getSupportedPredicates( FilterDetails.TypeCategory.COMPLEX );
          m_cmbPred.setEnabled( false );
          m_fldNormal.setEnabled( false );
        }
        else
        {
          validPreds = m_details.getSupportedPredicates( FilterDetails.TypeCategory.CHARACTER );
          // Only the character category can enable the case checkbox.
          caseSupported = m_details.isSupportsCaseInsensitiveFilters();
        }

        m_chkCase.setEnabled( caseSupported );

        m_cmbPred.setModel( new NonNullableComboBoxModel(
                                    validPreds.toArray() ) );

        // Try and reset the selection
        if( ( pred != null ) && validPreds.contains( pred ) )
        {
          m_cmbPred.setSelectedItem( pred );
        }
      }
    }
  }
  
  private void updateDateSelectButton(String type)
  {
    // Each of the three date buttons shows only for "DATE" attributes.
    m_dateButton.setVisible("DATE".equals(type));
    m_dateLowerButton.setVisible("DATE".equals(type));
    m_dateUpperButton.setVisible("DATE".equals(type));
  }


  private void predicateChanged()
  {
    String key = null;
    Predicate pred = (Predicate) m_cmbPred.getSelectedItem();

    // With no predicate selected, none of these tests match and the normal card is shown.
    if( pred == Predicate.NULL || pred == Predicate.NOT_NULL || pred == Predicate.COMPLEX )
    {
      key = NULL_PANEL_KEY;
    }
    else if( pred == Predicate.BETWEEN || pred == Predicate.NOT_BETWEEN )
    {
      key = BETWEEN_PANEL_KEY;
    }
    else
    {
      key = NORMAL_PANEL_KEY;
    }

    this.m_layoutValues.show( this.m_pnlValues, key );
  }


  /**
   * Routes combo item events: a new attribute may replace the predicate model, so the card is
   * refreshed after nameChanged as well.
   */
  private class L implements ItemListener
  {
    public void itemStateChanged( ItemEvent e )
    {
      Object source = e.getSource();
      
      if( source == m_cmbName )
      {
        nameChanged();
        predicateChanged();
      }
      else if( source == m_cmbPred )
      {
        predicateChanged();
      }
    }
  }
}
