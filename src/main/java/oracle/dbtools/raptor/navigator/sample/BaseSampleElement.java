/*
 * Gives the sample tree elements a shared, mutable child list that subclass constructors fill and
 * that is exposed as the element's children.
 */
package oracle.dbtools.raptor.navigator.sample;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.ide.model.DefaultElement;
import oracle.ide.model.Element;

public class BaseSampleElement extends DefaultElement
{
    protected List<Element> m_children = new ArrayList<Element>();

    @Override
    public Iterator getChildren()
    {
        return m_children.iterator();
    }
}
