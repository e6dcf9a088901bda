package oracle.dbtools.raptor.cloud.navigator;

import java.net.URI;

/**
 * A navigator element backed by a resource of a cloud REST service.
 */
public interface CloudResource {

    String getConnectionName();

    /**
     * The service URI of the resource (its "$ref" link).
     */
    URI getRemoteURI();

    void setRemoteURI(URI uri);
}
