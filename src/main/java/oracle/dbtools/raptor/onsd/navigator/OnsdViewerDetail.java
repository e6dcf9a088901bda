package oracle.dbtools.raptor.onsd.navigator;

import oracle.dbtools.raptor.onsd.controls.display.DisplayOnsdIterator;

/**
 * A viewer tab of a NoSQL object: how it shows its rows, the name of the display method that
 * produces them, and the display that runs it (null for the default display).
 */
public class OnsdViewerDetail {

    private final ViewerStyle m_style;
    private final String m_uri;
    private final Class<? extends DisplayOnsdIterator> m_displayAdapterClass;

    public OnsdViewerDetail(ViewerStyle style, String uri) {
        this(style, uri, null);
    }

    public OnsdViewerDetail(ViewerStyle style, String uri, Class<? extends DisplayOnsdIterator> displayAdapterClass) {
        m_style = style;
        m_uri = uri;
        m_displayAdapterClass = displayAdapterClass;
    }

    public ViewerStyle getStyle() {
        return m_style;
    }

    public String getUriString() {
        return m_uri;
    }

    public Class<? extends DisplayOnsdIterator> getDisplayAdapterClass() {
        return m_displayAdapterClass;
    }
}
