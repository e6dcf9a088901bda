package oracle.dbtools.raptor.navigator.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

import oracle.dbtools.raptor.navigator.ColoredDisplayable;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.ide.controls.OverlayIcon;
import oracle.ide.explorer.CellRendererAttributes;
import oracle.ide.model.Attributes;
import oracle.ide.model.Displayable;
import oracle.ide.model.Element;
import oracle.ide.model.ElementAttributes;
import oracle.ide.resource.ExplorerArb;
import oracle.javatools.ui.Fonts;
import oracle.javatools.ui.themes.Themes;

/**
 * Renders NavigatorTreeNode values. One instance is returned for every cell, so any field set here
 * holds only the values from the most recent call.
 */
final class CustomTreeCellRenderer extends DefaultTreeCellRenderer
{
    private Color inactiveBackgroundSelectionColor;
    private Color inactiveTextSelectionColor;
    private Attributes _attributes;
    /**
     * Cached derived fonts keyed by style. getFontStyle yields only PLAIN or ITALIC, so the map
     * holds at most two entries.
     */
    private Map<Integer, Font> fonts = new HashMap<Integer, Font>(4);
    /**
     * Focus state of the tree at the most recent render call. The selection color getters read it.
     */
    private boolean treeHasFocus;

    private static final Integer PLAIN_STYLE = Font.PLAIN;
    private static final Integer ITALIC_STYLE = Font.ITALIC;

    public CustomTreeCellRenderer()
    {
        // Falls back to the normal selection colors when the look and feel defines no inactive
        // ones.
        inactiveBackgroundSelectionColor =
                UIManager.getColor("oracle.ide.explorer.TreeExplorer.inactiveSelectionBackground");
        if (inactiveBackgroundSelectionColor == null)
        {
            inactiveBackgroundSelectionColor = backgroundSelectionColor;
        }

        inactiveTextSelectionColor =
                UIManager.getColor("oracle.ide.explorer.TreeExplorer.inactiveSelectionForeground");
        if (inactiveTextSelectionColor == null)
        {
            inactiveTextSelectionColor = textSelectionColor;
        }
    }

    @Override
    public Color getBackgroundNonSelectionColor()
    {
        // A null return under a theme means this renderer supplies no fixed non-selection color of
        // its own.
        if (Themes.isThemed())
            return null;

        return super.getBackgroundNonSelectionColor();
    }

    @Override
    public Color getBackground()
    {
        if (Themes.isThemed())
            return null;

        return super.getBackground();
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree,
                                                  Object value,
                                                  boolean selected,
                                                  boolean expanded,
                                                  boolean leaf,
                                                  int row,
                                                  boolean hasFocus)
    {
        super.getTreeCellRendererComponent(tree,
                                           value,
                                           selected,
                                           expanded,
                                           leaf,
                                           row,
                                           hasFocus);

        treeHasFocus = tree.hasFocus();

        // A value that is not a NavigatorTreeNode causes a ClassCastException here.
        NavigatorTreeNode node = (NavigatorTreeNode)value;
        Displayable disp = getDisplayable(node);

        // set the node enabled state that we inherit from the tree
        setEnabled(tree.isEnabled());

        // set the font for the node based on its intrinsic attributes
        setFont(getFont(tree, node));

        // set the icon, label and tooltip for the node if we have a
        // node object
        if (disp != null)
        {
            Icon icon = disp.getIcon();
            if (icon == null)
            {
                // fallback icon from the explorer resources
                icon = ExplorerArb.getIcon(6);
            }
            setIcon(icon);

            setText(getShortLabel(disp, node));

            String toolTipText = disp.getToolTipText();
            if (toolTipText != null)
            {
                setToolTipText(toolTipText);
            }
            else
            {
                setToolTipText(null);
            }

            // Obtain colour if set and set foreground color
            if (disp instanceof ColoredDisplayable)
            {
                Color c = ((ColoredDisplayable)disp).getColor();
                if (c != null)
                {
                    setForeground(c);
                }
            }
        }
        return this;
    }


    /**
     * Implementation of 'disabled' icon.
     *
     * <p>If no disabled icon is set, a gray version of the enabled icon
     * is derived with the {@link GrayFilter} facility.
     * These disabled versions are not cached.
     * </p>
     */
    @Override
    public Icon getDisabledIcon()
    {
        Icon di = super.getDisabledIcon();
        if (di == null)
        {
            Icon i = super.getIcon();
            // Only ImageIcon and OverlayIcon are grayed. Any other icon is used as is, and a null
            // icon leaves the result null.
            if (i instanceof ImageIcon)
            {
                Image img = GrayFilter.createDisabledImage((((ImageIcon)i).
                                                                           getImage()));
                di = new ImageIcon(img);
            }
            else if (i instanceof OverlayIcon)
            {
                di = createDisabledIcon((OverlayIcon)i);
            }
            else
            {
                di = i;
            }
        }
        return di;
    }

    /**
     * Menu items and tree controls in an active view are highlighted
     * and none-selected background in an inactive view indicates
     * selected areas.
     * We do this by collaborating with the active tree checking the
     * focus state.
     * If we have a focus we use the super to the default selection color.
     * If we have lost the focus we use the inactive selection background.
     *
     * @return Color to indicate selected areas
     */
    @Override
    public Color getBackgroundSelectionColor()
    {
        return (treeHasFocus) ? super.getBackgroundSelectionColor()
                                : inactiveBackgroundSelectionColor;
    }

    /**
     * Menu items and tree controls in an active view are highlighted
     * and none-selected background in an inactive view indicates
     * selected areas.
     * We do this by collaborating with the active tree checking the
     * focus state.
     * If we have a focus we use the super to the default selection color.
     * If we have lost the focus we use the inactive selection foreground.
     *
     * @return Color to indicate selected text areas
     */
    @Override
    public Color getTextSelectionColor()
    {
        return treeHasFocus ? super.getTextSelectionColor()
                              : inactiveTextSelectionColor;
    }

    private String getShortLabel(Displayable disp, NavigatorTreeNode node)
    {
        String label = disp.getShortLabel();

        // do we have a short label?
        if (label == null)
        {
            label = "<null>";
        }
        else
        {
            // does this tree want to hide file extensions?
            if (getAttributes().isSet(CellRendererAttributes.HIDE_FILE_EXTENSIONS)
                && node.getElement() != null
                && node.getElement().getAttributes().isSet(
                                                           ElementAttributes.HIDE_FILE_EXTENSION))
            {
                // Cuts at the last dot only when it lies past index 0. "pkg.Foo.java" becomes
                // "pkg.Foo", while ".profile" stays whole.
                int dot_pos = label.lastIndexOf('.');
                label = (dot_pos > 0) ? label.substring(0, dot_pos) : label;
            }
        }

        // return the label
        return label;
    }

    protected void setAttributes(Attributes attributes)
    {
        _attributes = attributes;
    }

    /**
     * Never returns null. After setAttributes(null), the next read creates a new default set.
     */
    protected Attributes getAttributes()
    {
        if (_attributes == null)
        {
            // We do not have any attributes of our own. Use a
            // generic set of attributes with default values.
            _attributes = new CellRendererAttributes();
        }

        return _attributes;
    }

    /**
     * Returns the node itself, which already serves as the Displayable.
     */
    private static Displayable getDisplayable(NavigatorTreeNode node)
    {
        return node;
    }

    private static Icon createDisabledIcon(OverlayIcon icon)
    {
        // The new list keeps the same order and size. Null entries and non-image layers are copied
        // unchanged, so overlay positions line up.
        Collection icons = icon.getIcons();
        Collection disabledIcons = new ArrayList(icons.size());
        for (Iterator it = icons.iterator(); it.hasNext(); )
        {
            Icon elt = (Icon)it.next();
            if (elt != null)
            {
                if (elt instanceof ImageIcon)
                {
                    Image img = GrayFilter.createDisabledImage((((ImageIcon)elt).
                                                                                   getImage()));
                    elt = new ImageIcon(img);
                }
            }
            disabledIcons.add(elt);
        }
        return new OverlayIcon(disabledIcons);
    }
    
    /**
     * A node without an element is never dirty, so it always renders in the plain style.
     */
    private boolean isDirty(NavigatorTreeNode node) {
        final Element element = node.getElement();

        if (element == null) {
            return false;
        }

        Attributes eltAttrs = element.getAttributes();

        if (getAttributes().isSet(CellRendererAttributes.HIDE_FILE_EXTENSIONS) &&
            eltAttrs.isSet(ElementAttributes.COMPOSITE)) {
            // elt is a collection and behaves as if it were transparent
            return eltAttrs.isSet(ElementAttributes.DIRTY_COMPOSITE);
        } else {
            // we have a non-collection
            return eltAttrs.isSet(ElementAttributes.DIRTY);
        }
    }

    private Integer getFontStyle(JTree tree, final NavigatorTreeNode node)
    {
        // Italic style for dirty nodes, plain otherwise.
        boolean dirty = isDirty(node);
        return dirty ? ITALIC_STYLE : PLAIN_STYLE;
    }

    private Font getFont(JTree tree, final NavigatorTreeNode node)
    {
        Integer key = getFontStyle(tree, node);
        // instanceof is false for null, so this is the cache-miss test. Each style's font is built
        // once and then reused.
        Font f = fonts.get(key);
        // If we don't have a cached font, create it from the base font.
        if (!(f instanceof Font))
        {
            Font base = UIManager.getFont("Oracle.dirtyFont");
            // The dirty font is used as the base only for the italic style. Plain, or a missing
            // dirty font, uses the tree's font instead. The style is then applied at the base's
            // own size, so a 12.5pt base stays 12.5pt.
            if (base == null || (key.intValue() & ITALIC_STYLE) != ITALIC_STYLE)
                base = tree.getFont();
            f = Fonts.deriveFont(base, key, base.getSize2D());
            fonts.put(key, f);
        }
        return f;
    }
}
