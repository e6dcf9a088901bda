/*
 * A container element with a caller-given label and folder icon that always reports it may have
 * children; it stores only the label itself.
 */
package oracle.dbtools.raptor.navigator.sample;

import javax.swing.Icon;

import oracle.ide.model.DefaultContainer;
import oracle.javatools.icons.OracleIcons;

public class TestObjectType extends DefaultContainer
{
    private String m_label;

    public TestObjectType(String label)
    {
        m_label = label;
    }

    @Override
    public boolean mayHaveChildren()
    {
        return true;
    }

    @Override
    public String getShortLabel()
    {
        return m_label;
    }

    @Override
    public Icon getIcon()
    {
        return OracleIcons.getIcon("folder.png");
    }
}
