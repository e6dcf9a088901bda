package oracle.dbtools.raptor.navigator.config;

import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import oracle.dbtools.raptor.config.ConfigTraversable;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;

/**
 * Preferences page for navigator settings. Only mChkTypeGroup is loaded from and saved to storage.
 */
public final class NavigatorSettingsPanel extends ConfigTraversable
{

    private JCheckBox mChkTypeGroup;
    private JCheckBox mChkDBAInheritFolders;

    public NavigatorSettingsPanel()
    {
        super();
        mChkTypeGroup = new JCheckBox();
        mChkDBAInheritFolders = new JCheckBox();
    }

    protected JPanel createContentPanel()
    {
        JPanel pnl = new JPanel(new GridBagLayout());
        // nRow is incremented after each add, so the glue lands on the row below the checkbox.
        int nRow = 0;

        // construct the checkbox for choice on default grouping type in Navigator
        ResourceUtils.resButton(mChkTypeGroup, "Group by connection type");
        pnl.add(mChkTypeGroup,
                LayoutControl.GBC.gbc(0, nRow++, 1, 1,
                LayoutControl.GBC.Inset.FIRST_LINE_START_COMP, LayoutControl.GBC.Fill.X,
                LayoutControl.GBC.Spring.NONE));

        // sub panel for inherited database folders; it is built but not
        // added to the content panel
        JPanel pnlDbaFams = new JPanel(new GridBagLayout());

        ResourceUtils.resButton(mChkDBAInheritFolders, "Use");
        pnlDbaFams.add(mChkDBAInheritFolders);

        // The glue fills and takes all spare space (Fill.XY, Spring.XY), which keeps the checkbox
        // pinned to the top-left.
        pnl.add(Box.createGlue(), LayoutControl.GBC.gbc(0, nRow++, 1, 1,
                LayoutControl.GBC.Inset.LINE_START_COMP, LayoutControl.GBC.Fill.XY,
                LayoutControl.GBC.Spring.XY));
        return pnl;
    }

    // load the stored settings into the controls.
    public void onEntry(TraversableContext tc)
    {
        init(NavigatorSettings.getInstance(tc.getPropertyStorage()));
    }

    // Retrieve the storage to which the settings are being written, and write
    // the individual GUI settings as subkeys.
    public void onExit(TraversableContext tc) throws TraversalException
    {
        // Both calls build facades over tc's property storage, so the read below sees what was
        // just written.
        commit(NavigatorSettings.getInstance(tc.getPropertyStorage()));
        // Re-reading after the commit makes the checkbox show the value the storage now holds.
        init(NavigatorSettings.getInstance(tc.getPropertyStorage()));
    }

    // transfer the storage keys to the control values.
    private void init(NavigatorSettings store)
    {
        boolean grpByType = store.isGroupedByType();
        mChkTypeGroup.setSelected(grpByType);
    }

    // transfer the control values to the storage.
    private void commit(NavigatorSettings store)
            throws TraversalException
    {
        store.setGroupedByType(mChkTypeGroup.isSelected());

    }
}
