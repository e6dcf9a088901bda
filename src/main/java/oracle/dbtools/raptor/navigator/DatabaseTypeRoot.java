package oracle.dbtools.raptor.navigator;

import java.net.URL;

import oracle.ide.model.DefaultContainer;

/**
 * DatabaseTypeRoot extends DefaultContainer to provide an implementation of
 * ConnectionOwner interface that can be used as a root for a category of
 * objects.
 */
public abstract class DatabaseTypeRoot extends DefaultContainer implements ConnectionOwner {

    /**
     * Constructor for a DatabaseTypeRoot.
     */
    protected DatabaseTypeRoot() {
    }

    /**
     * Constructor for a DatabaseTypeRoot, which should be created from a persistent URL.
     * @param url The persistent URL.
     */
    protected DatabaseTypeRoot(URL url) {
        super(url);
    }

    @Override
    public final int compareTo(ConnectionOwner o) {
        if (o == this) {
            return 0;
        }
        // The reversed operands put heavier owners first. With this weight 5 and o weight 2 the
        // result is -3, so this sorts before o. Equal weights fall back to key order.
        int c = o.getWeight() - getWeight();
        if (c == 0) {
            c = getKey().compareTo(o.getKey());
        }
        return c;
    }
}
