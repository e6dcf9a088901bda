package oracle.dbtools.raptor.cloud.navigator;

/**
 * A viewer tab of a cloud object: how it shows its data, and the service URI the data comes from.
 */
public class CloudViewerDetail {

    private final ViewerStyle m_style;
    private final String m_uri;

    public CloudViewerDetail(ViewerStyle style, String uri) {
        m_style = style;
        m_uri = uri;
    }

    public ViewerStyle getStyle() {
        return m_style;
    }

    public String getUriString() {
        return m_uri;
    }
}
