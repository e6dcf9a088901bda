package oracle.dbtools.raptor.cloud.auth;

import java.util.HashMap;
import java.util.Map;

/**
 * The values of a token response: the access token that signs requests, and the refresh token
 * that renews it.
 */
public final class Authentication {

    private static final String ACCESS_TOKEN = "access_token";
    private static final String REFRESH_TOKEN = "refresh_token";

    private final Map<String, String> m_values = new HashMap<String, String>();

    public void putValue(String name, String value) {
        m_values.put(name, value);
    }

    public String getToken() {
        return m_values.get(ACCESS_TOKEN);
    }

    public String getRefreshToken() {
        return m_values.get(REFRESH_TOKEN);
    }
}
