/*
 * A navigator tree that installs its own cell renderer and selection model when constructed and
 * passes renderer attributes through to that renderer. Text conversion is wrapped so that a null
 * label from the base tree never reaches callers.
 */
package oracle.dbtools.raptor.navigator.ui;

import java.awt.dnd.Autoscroll;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeSelectionModel;

import oracle.ide.model.Attributes;

/**
 * The CustomTree class implements a tree that is suitable for insertion
 * into a navigator window.
 *
 */
public class CustomTree extends oracle.ideimpl.explorer.CustomTree implements Autoscroll
{
    private CustomTreeCellRenderer m_cellRenderer;

    public CustomTree()
    {
        // The no-argument form hands a null model on to the base tree.
        this(null);
    }

    public CustomTree(TreeModel model)
    {
        super(model);
        // The renderer is kept in a field so the attribute getter and setter reach the same
        // instance the tree draws with.
        m_cellRenderer = new CustomTreeCellRenderer();
        setCellRenderer(m_cellRenderer);
        setSelectionModel(new CustomTreeSelectionModel());
    }

    protected Attributes getCellRendererAttributes()
    {
        return m_cellRenderer.getAttributes();
    }

    protected void setCellRendererAttributes(Attributes attrs)
    {
        m_cellRenderer.setAttributes(attrs);
    }

    @Override
    public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
        String text = super.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
        // A null label from the base class becomes an empty string, so callers always get non-null
        // text.
        return text != null ? text : "";
    }

    @Override
    public TreeSelectionModel getSelectionModel()
    {
        return super.getSelectionModel();
    }

    @Override
    public void setSelectionModel(TreeSelectionModel newModel)
    {
        super.setSelectionModel(newModel);
    }
}
