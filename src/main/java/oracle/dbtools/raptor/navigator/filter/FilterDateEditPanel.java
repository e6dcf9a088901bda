/*
 * Swing panel for editing a date filter value. It wraps the date in an OraDATE datum set to DATE
 * precision and builds a TemporalController around it. The controller's DateTimeEditor goes in the
 * top row, with a row of buttons below it. The datum is the shared state: the Today button
 * overwrites it with the current time, getDate reads it back as a Date, and getValue formats it
 * with Predicate's generic date format.
 */
package oracle.dbtools.raptor.navigator.filter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import oracle.dbtools.raptor.controls.TemporalController;
import oracle.dbtools.raptor.datatypes.objects.OraDATE;
import oracle.dbtools.raptor.datatypes.objects.OraTemporalDatum;
import oracle.dbtools.raptor.navigator.DatabaseNavigatorResources;
import oracle.dbtools.raptor.navigator.db.xml.Predicate;
import oracle.dbtools.raptor.ui.controls.DateTimeEditor;
import oracle.ide.util.ResourceUtils;

public class FilterDateEditPanel
        extends JPanel

{
    protected DateTimeEditor dateEditor = null;
    protected TemporalController controller = null;
    protected OraDATE datum = null;
    protected JButton setTodayButton;
    protected JButton setNullButton;
    protected JButton setSysdateButton;
    protected JPanel buttonPanel;

    public static final String FORMAT_PATTERN = "YYYY-MM-DD";

    public FilterDateEditPanel(Date date)
    {
        setTodayButton = new JButton();
        setNullButton = new JButton();
        setSysdateButton = new JButton();
        buttonPanel = new JPanel(new GridBagLayout());
        // A null date falls back to the current time, so the editor always starts with a value.
        if (date == null || date.toString().equals(""))
        {
            date = new Date(new Date().getTime());
        }
        // The buttons and buttonPanel are created first because initUI, through getButtonPanel,
        // adds to them.
        initUI(date);
    }

    public void initUI(Date date)
    {
        datum = OraDATE.getInstance(date);
        datum.setPrecision(OraTemporalDatum.Precision.DATE);
        controller = new TemporalController(datum, true, null);
        dateEditor = controller.getDateTimeEditor();

        setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridheight = 1;
        // The editor spans two columns in the first row and takes all horizontal stretch through
        // weightx 1.
        gbc.gridwidth = 2;
        gbc.weightx = 1;
        gbc.weighty = 0;
        add(dateEditor, gbc);

        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = 1;
        // The button panel sits in row 1 below the editor, does not stretch, and gets a 5-pixel
        // top inset.
        gbc.gridy = 1;
        gbc.weightx = 0;
        gbc.insets = new Insets(5, 0, 0, 0);
        add(getButtonPanel(), gbc);
    }

    public JComponent getDefaultComponent()
    {
        return dateEditor;
    }

    /**
     * initUI calls this once; each call adds the Today button to the panel again and registers
     * another listener on it.
     */
    protected JPanel getButtonPanel()
    {

        buttonPanel.add(getSetTodayButton(),
                        new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                                               GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
        return buttonPanel;
    }

    protected JButton getSetTodayButton()
    {
        ResourceUtils.resButton(setTodayButton, DatabaseNavigatorResources.getString("FILTER_DATE_TODAY"));
        setTodayButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Sets the shared datum to the current time, which getDate and getValue then
                // return.
                datum.setNow();
            }
        });
        setTodayButton.setEnabled(true);
        return setTodayButton;
    }

    public Date getDate()
    {
        return datum.getTime();
    }


    public String getHelpTopicId()
    {
        return "f1_filterPanel_date_html";
    }

    public String getValue()
    {
        try
        {
            // If formatting throws, getValue returns null instead of passing the exception on.
            return Predicate.getGenericDateFormat().format(datum.getDatum());
        }
        catch (Exception ex)
        {
            return null;
        }
    }
}
