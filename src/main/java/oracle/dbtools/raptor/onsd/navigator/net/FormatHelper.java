package oracle.dbtools.raptor.onsd.navigator.net;

import java.net.URL;

import javax.swing.Icon;

import oracle.dbtools.raptor.navigator.net.DefaultFormatHelper;
import oracle.dbtools.raptor.onsd.OnsdBrowserResources;

/**
 * The format of the NoSQL navigator's "sqldev.onsd" URLs: connection/catalog/schema/TYPE/NAME.
 */
public class FormatHelper extends DefaultFormatHelper {

    public static final String PROTOCOL = "sqldev.onsd";

    public FormatHelper() {
        super(PROTOCOL);
    }

    /**
     * NoSQL objects have no database object descriptors; they show the NoSQL icon.
     */
    @Override
    protected Icon getIconImpl(URL url) {
        return OnsdBrowserResources.getIcon("ONSD_ICON");
    }
}
