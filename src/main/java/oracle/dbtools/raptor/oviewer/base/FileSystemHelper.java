/*
 * Supplies the display path for viewer-node URLs by finding the listed viewer node whose URL path
 * equals the given one and returning its long label.
 */
package oracle.dbtools.raptor.oviewer.base;

import java.net.URL;

import oracle.ide.net.URLFileSystemHelper;
import oracle.javatools.util.ModelUtil;

@SuppressWarnings("rawtypes")
public final class FileSystemHelper extends URLFileSystemHelper {
	static final String PROTOCOL = "ide.viewernode";

    @Override
    @SuppressWarnings("unchecked")
    public String getPlatformPathName(java.net.URL url) {
        // Used when no listed instance matches; if this is also null, a fixed message is returned.
        ViewerNode parent = ViewerNode.getInstanceNoCreate();
        for (ViewerNode instance : ViewerNode.listInstances()) {
            URL u = instance.getURL();
            if (ModelUtil.areEqual(url.getPath(), u.getPath())) {
                parent = instance;
                break;
            }
        }
        return parent != null ? parent.getLongLabel() : oracle.dbtools.raptor.oviewer.Messages.getString("ViewerNode.3");
    }
}
