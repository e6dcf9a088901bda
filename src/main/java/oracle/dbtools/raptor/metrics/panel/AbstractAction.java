package oracle.dbtools.raptor.metrics.panel;

/**
 * Base class of the actions listed on a name/value tree row
 * ({@link NameValueTreeItemProperties#getActions()}). Actions bind to their row, any number per
 * row.
 */
public abstract class AbstractAction extends AbstractContextObject {

    @Override
    protected Class<?>[] getBindToClasses() {
        return new Class<?>[] { NameValueTreeItemProperties.class };
    }

    @Override
    protected Class<? extends AbstractContextObject> getBindAsClass() {
        return AbstractAction.class;
    }

    @Override
    protected int getBindCardinality() {
        return Integer.MAX_VALUE;
    }

}
