package oracle.dbtools.raptor.cloud.navigator.net;

import java.net.URL;

import javax.swing.Icon;

import oracle.dbtools.raptor.cloud.CloudBrowserResources;
import oracle.dbtools.raptor.navigator.net.DefaultFormatHelper;

/**
 * The format of the cloud navigator's "sqldev.cloud" URLs: connection/catalog/schema/TYPE/NAME.
 */
public class FormatHelper extends DefaultFormatHelper {

    public static final String PROTOCOL = "sqldev.cloud";

    public FormatHelper() {
        super(PROTOCOL);
    }

    /**
     * Cloud resources have no database object descriptors; they show the cloud icon.
     */
    @Override
    protected Icon getIconImpl(URL url) {
        return CloudBrowserResources.getIcon("CLOUD_ICON");
    }
}
