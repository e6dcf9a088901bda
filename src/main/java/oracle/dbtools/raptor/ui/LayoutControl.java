package oracle.dbtools.raptor.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;

import oracle.dbtools.util.Logger;

/**
 * A collection of constants and utility methods to aid in standardizing the building of GUIs.
 *
 */
public interface LayoutControl {

    /**
     * Layout constants.
     */
    public static class LC {
        /**
         * Pixel sizes for the Inset entries below; changing one moves every inset built from it.
         */
        public static final int MARGIN = 10;
        public static final int LABEL_CONTROL_HGAP = 8;
        public static final int HORIZONTAL_INDENT = 16;
        public static final int BUTTON_HGAP = 8;
        public static final int RADIO_OPTION_HGAP = 16;
        public static final int MAJOR_SECTION_VGAP = 16;
        public static final int CONTROL_VGAP = 6;
        public static final int HEADER_INSTRUCTION_VGAP = 6;
        public static final int INSTRUCTION_CONTROL_VGAP = 8;
        public static final int TOP_MARGIN = 16;
        public static final int CONTROL_HGAP = 24;
        public static final int ICONIC_BUTTON_HGAP = 6;
        public static final int TAB_TOP_MARGIN = 10;
        public static final int TAB_MARGIN = 8;
        public static final int HEADER_CONTROL_VGAP = 8;
        public static final int GROUP_BOX_MARGIN = 8;
        public static final int HEADER_CONTROL_INDENT = 8;
        public static final int NO_HGAP = 0;
        public static final int NO_VGAP = 0;
    }

    /**
     * GridBagConstraints helpers and the fill, anchor, inset and weight values they use.
     */
    public static class GBC {
        /**
         * Assigned in the static block below; each is one shared instance, so changing a field on
         * it affects every panel built from it afterwards.
         */
        public static GridBagConstraints DIALOG_MAIN_PANEL;
        public static GridBagConstraints TAB_PANEL;
        public static GridBagConstraints TITLED_SUB_PANEL;
        public static GridBagConstraints SUB_PANEL;
        public static GridBagConstraints WIZARD_PANEL;

        /**
         * Fill flag values
         */
        public enum Fill {
            NONE(GridBagConstraints.NONE),
            X(GridBagConstraints.HORIZONTAL),
            Y(GridBagConstraints.VERTICAL),
            XY(GridBagConstraints.BOTH);

            private final int fill;

            private Fill(int fill) {
                this.fill = fill;
            }

            public int fill() {
                return fill;
            }
        }

        /**
         * Anchor flag values
         */
        public enum Anchor {
            FIRST_LINE_START(GridBagConstraints.FIRST_LINE_START),
            PAGE_START(GridBagConstraints.PAGE_START),
            FIRST_LINE_END(GridBagConstraints.FIRST_LINE_END),
            LINE_START(GridBagConstraints.LINE_START),
            CENTER(GridBagConstraints.CENTER),
            LINE_END(GridBagConstraints.LINE_END),
            LAST_LINE_START(GridBagConstraints.LAST_LINE_START),
            PAGE_END(GridBagConstraints.PAGE_END),
            LAST_LINE_END(GridBagConstraints.LAST_LINE_END);

            private final int anchor;

            private Anchor(int anchor) {
                this.anchor = anchor;
            }

            public int anchor() {
                return anchor;
            }
        }

        /**
         *     Insets used by each component within the GridBagLayout.
         *
         */
        public enum Inset {
            /**
             * Insets are top, left, bottom, right. Each entry holds one shared Insets object, and
             * Insets fields are public, so writing to the result of inset() changes that entry for
             * all later use. Example: FIRST_LINE_START gives 16 above, 10 on the left and nothing
             * below or to the right.
             */
            NONE(new Insets(LC.NO_VGAP, LC.NO_HGAP, LC.NO_VGAP, LC.NO_HGAP)),
            FIRST_LINE_START(new Insets(LC.TOP_MARGIN, LC.MARGIN, LC.NO_VGAP, LC.NO_HGAP)),
            /**
             * The _SUB variants drop the top margin and use the group box margin on the sides, for
             * content nested inside a bordered group.
             */
            FIRST_LINE_START_SUB(new Insets(LC.NO_VGAP, LC.GROUP_BOX_MARGIN, LC.NO_VGAP, LC.NO_HGAP)),
            PAGE_START_FULL(new Insets(LC.TOP_MARGIN, LC.MARGIN, LC.NO_VGAP, LC.MARGIN)),
            PAGE_START_FULL_SUB(new Insets(LC.NO_VGAP, LC.GROUP_BOX_MARGIN, LC.NO_VGAP,
            		LC.GROUP_BOX_MARGIN)),
            PAGE_START_LABEL2CONTROL(new Insets(LC.TOP_MARGIN, LC.LABEL_CONTROL_HGAP,
            		LC.NO_VGAP, LC.NO_HGAP)),
            FIRST_LINE_END_CONTROL2BUTTON(new Insets(LC.TOP_MARGIN, LC.BUTTON_HGAP,
            		LC.NO_VGAP, LC.MARGIN)),
            FIRST_LINE_END_CONTROL2BUTTON_SUB(new Insets(LC.NO_VGAP, LC.BUTTON_HGAP,
            		LC.NO_VGAP, LC.NO_HGAP)),
            FIRST_LINE_END_LABEL2CONTROL(new Insets(LC.TOP_MARGIN, LC.LABEL_CONTROL_HGAP,
            		LC.NO_VGAP, LC.MARGIN)),
            FIRST_LINE_END_LABEL2CONTROL_SUB(new Insets(LC.NO_VGAP, LC.LABEL_CONTROL_HGAP,
            		LC.NO_VGAP, LC.NO_HGAP)),
            LINE_START(new Insets(LC.CONTROL_VGAP, LC.MARGIN, LC.NO_VGAP, LC.NO_HGAP)),
            LINE_START_TAB(new Insets(LC.CONTROL_VGAP, LC.TAB_MARGIN, LC.NO_VGAP, LC.NO_HGAP)),
            LINE_FULL(new Insets(LC.CONTROL_VGAP, LC.MARGIN, LC.NO_VGAP, LC.MARGIN)),
            LINE_FULL_SUB(new Insets(LC.CONTROL_VGAP, LC.TAB_MARGIN, LC.NO_VGAP, LC.TAB_MARGIN)),
            CENTER_FULL(new Insets(LC.TOP_MARGIN, LC.MARGIN, LC.MARGIN, LC.MARGIN)),
            LINE_END_LABEL2CONTROL(new Insets(LC.CONTROL_VGAP, LC.LABEL_CONTROL_HGAP,
            		LC.NO_VGAP, LC.MARGIN)),
            LINE_END_LABEL2CONTROL_TAB(new Insets(LC.CONTROL_VGAP, LC.LABEL_CONTROL_HGAP,
            		LC.NO_VGAP, LC.TAB_MARGIN)),
            PAGE_END_FULL(new Insets(LC.CONTROL_VGAP, LC.MARGIN, LC.MARGIN, LC.MARGIN)),
            PAGE_END_FULL_SUB(new Insets(LC.CONTROL_VGAP, LC.TAB_MARGIN, LC.NO_VGAP,
            		LC.TAB_MARGIN)),
            LAST_LINE_START(new Insets(LC.CONTROL_VGAP, LC.MARGIN, LC.MARGIN, LC.NO_HGAP)),

            /**
             * Panel-level insets used by the shared constraints and the create*Panel helpers;
             * every side gets a margin so the single child sits away from the panel edge.
             */
            DIALOG_MAIN_PANEL(new Insets(LC.TOP_MARGIN, LC.MARGIN, LC.MARGIN, LC.MARGIN)),
            TAB_PANEL(new Insets(LC.TAB_MARGIN, LC.TAB_MARGIN, LC.TAB_MARGIN, LC.TAB_MARGIN)),
            SUB_PANEL(new Insets(LC.TAB_MARGIN, LC.TAB_MARGIN, LC.TAB_MARGIN, LC.TAB_MARGIN)),
            TITLED_SUB_PANEL(new Insets(2, 6, 6, 6)),
            WIZARD_PANEL(new Insets(8, 8, 8, 8)),

            /**
             * The _COMP entries have no left margin, only the gap from the control to their left.
             * FIRST_LINE_ rows add no space above, LINE_ rows add 6 and SECTION_ rows add 16.
             */
            FIRST_LINE_START_COMP(new Insets(LC.NO_VGAP, LC.NO_HGAP, LC.NO_VGAP, LC.NO_HGAP)),
            FIRST_LINE_CONTROL2BUTTON_COMP(new Insets(LC.NO_VGAP, LC.BUTTON_HGAP,
            		LC.NO_VGAP, LC.NO_HGAP)),
            FIRST_LINE_LABEL2CONTROL_COMP(new Insets(LC.NO_VGAP, LC.LABEL_CONTROL_HGAP,
            		LC.NO_VGAP, LC.NO_HGAP)),
            FIRST_LINE_CONTROL2CONTROL_COMP(new Insets(LC.NO_VGAP, LC.CONTROL_HGAP,
            		LC.NO_VGAP, LC.NO_HGAP)),

            LINE_START_COMP(new Insets(LC.CONTROL_VGAP, LC.NO_HGAP, LC.NO_VGAP, LC.NO_HGAP)),
            LINE_CONTROL2BUTTON_COMP(new Insets(LC.CONTROL_VGAP, LC.BUTTON_HGAP,
            		LC.NO_VGAP, LC.NO_HGAP)),
            LINE_LABEL2CONTROL_COMP(new Insets(LC.CONTROL_VGAP, LC.LABEL_CONTROL_HGAP,
            		LC.NO_VGAP, LC.NO_HGAP)),
            LINE_CONTROL2CONTROL_COMP(new Insets(LC.CONTROL_VGAP, LC.CONTROL_HGAP,
            		LC.NO_VGAP, LC.NO_HGAP)),

            SECTION_LINE_START_COMP(new Insets(LC.MAJOR_SECTION_VGAP, LC.NO_HGAP,
            		LC.NO_VGAP, LC.NO_HGAP)),
            SECTION_LINE_CONTROL2BUTTON_COMP(new Insets(LC.MAJOR_SECTION_VGAP,
            		LC.BUTTON_HGAP, LC.NO_VGAP, LC.NO_HGAP)),
            SECTION_LINE_LABEL2CONTROL_COMP(new Insets(LC.MAJOR_SECTION_VGAP,
            		LC.LABEL_CONTROL_HGAP, LC.NO_VGAP, LC.NO_HGAP)),
            SECTION_LINE_CONTROL2CONTROL_COMP(new Insets(LC.MAJOR_SECTION_VGAP,
            		LC.CONTROL_HGAP, LC.NO_VGAP, LC.NO_HGAP)),

            //property sheet panel margin
            PROPERTY_PANEL_FIRST_LINE_LABEL(new Insets(2, LC.NO_HGAP, LC.NO_VGAP, LC.NO_HGAP)),
            PROPERTY_PANEL_LINE_LABEL(new Insets(LC.HEADER_CONTROL_VGAP, LC.NO_HGAP, LC.NO_VGAP, LC.NO_HGAP));


            private final Insets inset;

            private Inset(Insets inset) {
                this.inset = inset;
            }

            public Insets inset() {
                return inset;
            }

        }

        /**
         * Horizontal and vertical weights in the range 0..1 used for spring based weighting
         */
        public enum Spring {
            /**
             * Used as weightx and weighty. GridBagLayout shares extra space in proportion to
             * weight, so a column weighted X next to one weighted X20 gets five times as much of
             * the extra width; NONE gets none.
             */
            NONE(0, 0),
            X(1, 0),
            X20(.2, 0),
            Y(0, 1),
            Y20(0, .2),
            XY(1, 1);
            private double x, y;

            private Spring(double x, double y) {
                this.x = x;
                this.y = y;
            }

            public double x() {
                return x;
            }

            public double y() {
                return y;
            }
        }

        /**
         * Add a spring weighted in both directions to the layout
         *
         * @param panel   the panel to add to
         * @param gridY   the gridY to add it at
         * @param gridwidth the number of columns it should span
         */
        public static void addSpring(JPanel panel, int gridY, int gridwidth) {
            // Glue in column 0 that takes spare space both ways, so the rows above stay packed at
            // the top-left; gridwidth should match the number of columns used.
            panel.add(Box.createGlue(), gbc(0, gridY, gridwidth, 1, Inset.LINE_START_COMP, Fill.XY, Spring.XY));
        }

        /**
         * Add a weighted vertical spring to the layout on the first column
         *
         * @param panel   the panel to add to
         * @param gridY   the gridY to add it at
         */
        public static void addVSpring(JPanel panel, int gridY) {
            // Vertical glue in column 0 that takes the spare height below the rows above it.
            panel.add(Box.createGlue(), gbc(0, gridY, 1, 1, Inset.LINE_START_COMP, Fill.Y, Spring.Y));
        }

        /**
         * Add a vertical spring with a weight of 0.2 to the layout on the first column
         * @param panel   the panel to add to
         * @param gridY   the gridY to add it at
         */
        public static void addVSpring20(JPanel panel,int gridY){
            // Takes a fifth of the spare height that a full Y spring in another row would take.
            panel.add(Box.createGlue(), gbc(0, gridY, 1, 1, Inset.LINE_START_COMP, Fill.Y, Spring.Y20));
        }

        /**
         * Add a weighted horizontal spring to the layout on the first row
         *
         * @param panel   the panel to add to
         * @param gridX   the gridX to add it at
         */
        public static void addHSpring(JPanel panel, int gridX) {
            // Horizontal glue on row 0 that takes the spare width to the right of the earlier
            // columns.
            panel.add(Box.createGlue(), gbc(gridX, 0, 1, 1, Inset.LINE_START_COMP, Fill.X, Spring.X));
        }

        /**
         * Simple gridbag constraints command
         *
         * @return GridBagConstraints
         */
        public static GridBagConstraints gbc(int gridX,int gridY,int gridwidth,int gridheight,Inset inset) {
            // Defaults: no fill, no weight, anchored at LINE_START.
            return gbc(gridX,gridY,gridwidth,gridheight, inset, Fill.NONE);
        }

        /**
         * Simple gridbag constraints command
         *
         * @return GridBagConstraints
         */
        public static GridBagConstraints gbc(int gridX,int gridY,int gridwidth,int gridheight,Inset inset,
        		Fill fill) {
            return gbc(gridX, gridY, gridwidth, gridheight, inset, fill, Spring.NONE);
        }

        /**
         * Simple gridbag constraints command
         *
         * @return GridBagConstraints
         */
        public static GridBagConstraints gbc(int gridX,int gridY,int gridwidth,int gridheight,Inset inset,
        		Fill fill, Spring spring) {
            return gbc(gridX, gridY, gridwidth, gridheight, inset, fill, spring, Anchor.LINE_START);

        }
        /**
         *  Simple gridbag constraints command
         *
         * @return GridBagConstraints
         */
        public static GridBagConstraints gbc(int gridX,int gridY,int gridwidth,int gridheight,Inset inset,
        		Fill fill,Spring spring,Anchor anchor) {
            // The constructor takes the weights before anchor and fill; internal padding is always
            // 0.
            return new GridBagConstraints(gridX, gridY, gridwidth, gridheight, spring.x(), spring.y(),
            		anchor.anchor(), fill.fill(), inset.inset(), 0, 0);

        }

        static {
            // Each is cell 0,0 with full fill and weight, so a single child takes the whole panel
            // less its inset.
            DIALOG_MAIN_PANEL = gbc(0,0,1,1,LayoutControl.GBC.Inset.DIALOG_MAIN_PANEL,LayoutControl.GBC.Fill.XY, LayoutControl.GBC.Spring.XY);
            TAB_PANEL         = gbc(0,0,1,1,LayoutControl.GBC.Inset.TAB_PANEL,LayoutControl.GBC.Fill.XY, LayoutControl.GBC.Spring.XY);
            TITLED_SUB_PANEL  = gbc(0,0,1,1,LayoutControl.GBC.Inset.TITLED_SUB_PANEL,LayoutControl.GBC.Fill.XY, LayoutControl.GBC.Spring.XY);
            SUB_PANEL         = gbc(0,0,1,1,LayoutControl.GBC.Inset.SUB_PANEL,LayoutControl.GBC.Fill.XY, LayoutControl.GBC.Spring.XY);
            WIZARD_PANEL      = gbc(0,0,1,1,LayoutControl.GBC.Inset.WIZARD_PANEL,LayoutControl.GBC.Fill.XY, LayoutControl.GBC.Spring.XY);
        }

        /**
         * Simple JPanel with GBL
         *
         * @return JPanel
         */
        public static JPanel createPanel() {
            return new JPanel(new GridBagLayout());
        }

        /**
         * Simple JPanel with DIALOG_MAIN_PANEL
         *
         * @return JPanel
         */
        public static JPanel createDialogMainPanel( Component component ) {
            JPanel panel = GBC.createPanel();
            panel.add( component, DIALOG_MAIN_PANEL );
            return panel;
        }

        /**
         * Simple JPanel with SUB_PANEL
         *
         * @return JPanel
         */
        public static JPanel createSubPanel(Component component) {
            JPanel panel = GBC.createPanel();
            panel.add( component, SUB_PANEL );
            return panel;
        }

        /**
         * Simple JPanel with TAB_PANEL
         *
         * @return JPanel
         */
        public static JPanel createTabPanel(Component component) {
            JPanel panel = GBC.createPanel();
            panel.add( component, TAB_PANEL );
            return panel;
        }

        /**
         * Simple JPanel with TITLED_SUB_PANEL
         *
         * @return JPanel
         */
        public static JPanel createTitledSubPanel(String name, Component component) {
            JPanel panel = GBC.createPanel();
            // With a null or empty name there is no border and no accessible name, but the 2-pixel
            // top inset still applies.
            if (name != null && !name.isEmpty()) {
                panel.setBorder(BorderFactory.createTitledBorder(name));
                panel.getAccessibleContext().setAccessibleName(name);
            }
            panel.add( component, TITLED_SUB_PANEL );
            return panel;
        }

        /**
         * Simple JPanel with Wizard panel
         *
         * @return JPanel
         */
        public static JPanel createWizardPanel(Component component) {
            JPanel panel = GBC.createPanel();
            panel.add( component, WIZARD_PANEL );
            return panel;
        }

        /**
         * Add a border around the components to verify the layout alignment
         * @param root - the component containing the child components aligned
         */
        static public void outlineBorders(Component root) {
        	outlineBorders(root, Color.red, null, true);
        }

        /**
         * Add a border around the components to verify the layout alignment
         * @param root      - the component containing the child components aligned
         * @param lineColor - the outline border color
         * @param title     - a string optionally describing the component
         * @param recurse   - whether to outline the child components as well
         */
        static public void outlineBorders(Component root, Color lineColor, String title, boolean recurse) {

        	// Only JComponents get an outline; other components are still descended into when
        	// recurse is set.
        	if (root instanceof JComponent) {
        		Border aBorder = BorderFactory.createLineBorder(lineColor != null? lineColor : Color.red);
        		if (null == title) {
        			// Without a title, the component name is used, then its class's simple name.
        			title = ((JComponent)root).getName();
        			if (null == title) {
        				title = root.getClass().getSimpleName();
        			}
        		}
        		if (title != null) {
        			aBorder = BorderFactory.createTitledBorder(aBorder, title);
        		}
            	// An existing border is kept inside the outline, so each further call wraps one
            	// more outline around it.
            	Border border = ((JComponent)root).getBorder();
            	if (border != null) {
            		aBorder = BorderFactory.createCompoundBorder(aBorder, border);
            	}
            	// If setting the border fails, the failure is logged and the walk still goes on to
            	// the children.
            	try {
            		((JComponent)root).setBorder(aBorder);
            	} catch (Exception exception) {
            		Logger.warn(GBC.class, exception);
            	}
        	}
        	if (recurse && root instanceof Container) {
        		for (Component child : ((Container)root).getComponents()) {
        			// Children get a null title so each is labelled with its own name.
        			outlineBorders(child, lineColor, null, recurse);
        		}
        	}
        }

    }

}
