/*
 * Edits a table cell through a small inline editor and, unless a property turns it off, an edit
 * button beside it that opens a resizable one-page dialog holding a larger editor supplied by a
 * subclass. Before the dialog opens, the inline value is copied into the larger editor. On OK that
 * editor's value is written back into the inline editor and cell editing stops; on cancel, editing
 * is cancelled. Subclasses provide the dialog component, its focus component and the two value
 * transfers through four abstract hooks. configure must run before the button and focus delegate
 * exist.
 */
package oracle.dbtools.raptor.datatypes.ui.cell;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.controls.SquareIconButton;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.DataTypeArb;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.help.HelpSystem;
import oracle.javatools.icons.OracleIcons;

public abstract class BaseCustomCellEditor
  extends BaseCellEditor
{
    protected BaseCellEditor      cellEditor;
    protected CellEditorPanel     panel;
    protected JButton             editButton;

    public static final String    DISABLE_EDIT_BUTTON = "BaseCustomCellEditor.DISABLE_EDIT_BUTTON";
    
     public BaseCustomCellEditor
       ( BaseCellEditor cellEditor
       )
     {
          // The panel has to be handed to the superclass constructor before any field can be set,
          // so it is read back with getComponent and cast.
          super( new CellEditorPanel());
          panel = (CellEditorPanel)getComponent();

          this.cellEditor = cellEditor;
          // The back-link lets the panel read and write values through this editor.
          this.panel.setEditor(this);
     }

     public BaseCellEditor getCellEditor() {
         return cellEditor;
     }
     
     public void configure
       ( DataType dataType
       )
     {
          super.configure(dataType);

          // configure panel
          panel.setLayout(new BorderLayout());
          // The inline editor takes the center, and the edit button, if added, sits East of it.
          panel.add("Center", cellEditor.getEditorComponent());
          // add edit button
          boolean shouldAddEditButton = true;
          String disableEditButton = getProperty( DISABLE_EDIT_BUTTON );
          if( disableEditButton != null )
          {
               // Boolean.valueOf is true only for "true" in any case, so "TRUE" removes the button
               // while "yes" or "1" keep it.
               shouldAddEditButton = !Boolean.valueOf(disableEditButton).booleanValue();
          }
          if( shouldAddEditButton )
          {
               editButton   = getEditButton();
               panel.add("East",editButton);
          }

          // set delegate focus component
          Component focusComponent;
          focusComponent  = cellEditor.getComponent();
          // If the inline component cannot take focus, focus is delegated to the button so the
          // dialog is still reachable. Without a button, the unfocusable component is kept as the
          // delegate.
          if( shouldAddEditButton && !focusComponent.isFocusable() )
          {
               focusComponent   = editButton;
          }
          panel.setFocusDelegate( focusComponent);
          if( shouldAddEditButton )
          {
              editButton.setName("CustomCellEditor.EditButton");
          }
     }


    public Object getEditorValue()
    {
        return cellEditor.getCellEditorValue();
    }

    public void setEditorValue
      ( Object obj
      )
    {
        cellEditor.setValue(obj);
    }

    protected JButton getEditButton()
    {
        JButton     editButton;
        // Each call builds a new button, and every button it builds opens the dialog when clicked.
        editButton   = new SquareIconButton(OracleIcons.getIcon("edit.png"));
        editButton.setMargin( new Insets (2,2,2,2 ));
        editButton.addActionListener
          ( new ActionListener()
            { public void actionPerformed
                ( ActionEvent ae
                )
              {
                   handleCustomEdit();
              }
            }
          );
        // Moving focus to the button does not run the inline editor's input verifier, so the
        // dialog can open while the inline text is invalid.
        editButton.setVerifyInputWhenFocusTarget( false);
        return(editButton);
    }

    protected void handleCustomEdit
      (
      )
    {
        JComponent      component;
        component     = getCustomEditorComponent();
        // With no custom component, the click does nothing and the cell stays in edit mode.
        if (component == null)
            return;
        JComponent      focusComponent;
        focusComponent  = getCustomEditorFocusComponent();

        String      prop;
        prop            = getPropertyName();
        String title;
        title   = DataTypeArb.format("CUSTOM_CELL_EDITOR_TITLE", new Object[]{prop});

        HelpSystem.getHelpSystem().registerTopic(component, getCustomEditorHelpTopicId());

        // The current inline value is loaded into the custom editor before the dialog is built and
        // shown.
        setCustomEditorValue(getEditorValue());

        JEWTDialog  wizard;
        wizard   = OnePageWizardDialogFactory.createJEWTDialog( component, focusComponent, title);
        wizard.setResizable( true);
        wizard.setOKButtonEnabled( true);

     	if (WizardLauncher.runDialog(wizard)) 
        {
            // The value must be pushed into the inline editor before stopCellEditing, because
            // stopping is when the table reads the editor's value.
            setEditorValue(getCustomEditorValue());
            stopCellEditing();
        }

        else
        {
            cancelCellEditing();
        }
    }

    // abstract methods
    protected abstract JComponent getCustomEditorComponent();
    protected abstract JComponent getCustomEditorFocusComponent();
    protected abstract void setCustomEditorValue(Object o);
    protected abstract Object getCustomEditorValue();

    /**
     * The help topic is registered on the dialog component each time it opens; subclasses in this
     * package may return another topic.
     */
    String getCustomEditorHelpTopicId() {
        return("f1_extendeddataedit_html");
    }
}
