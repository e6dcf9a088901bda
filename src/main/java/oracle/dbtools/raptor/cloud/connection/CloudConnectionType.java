/*
 * A singleton connection kind with one eagerly built instance, which getType reports as
 * "CloudConnection".
 */
package oracle.dbtools.raptor.cloud.connection;

/**
 * Connections to a cloud (schema service) REST endpoint.
 */
public final class CloudConnectionType extends AbstractClientConnection {

    public static final String TYPE = "CloudConnection";

    private static final CloudConnectionType INSTANCE = new CloudConnectionType();

    public static CloudConnectionType getInstance() {
        return INSTANCE;
    }

    /**
     * Private, so the instance from getInstance is the only one and callers can compare types with
     * ==.
     */
    private CloudConnectionType() {
    }

    @Override
    public String getType() {
        return TYPE;
    }
}
