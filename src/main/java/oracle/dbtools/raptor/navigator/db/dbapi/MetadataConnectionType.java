/*
 * Describes a connection type by asking the JDBC DatabaseMetaData of one connection, which is read
 * once in the constructor. The inner details object uses the outer connection info and metadata
 * fields. Its type comes from the connection info, and catalog, schema and transaction support are
 * probed live on each call. Every probe that fails is logged and answers false, so a connection
 * whose metadata could not be read reports no support instead of failing.
 */
package oracle.dbtools.raptor.navigator.db.dbapi;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;

import oracle.dbtools.raptor.navigator.ConnectionInfo;
import oracle.dbtools.raptor.navigator.db.xml.ConnectionType;
import oracle.dbtools.raptor.navigator.db.xml.ConnectionTypeDetails;
import oracle.dbtools.raptor.navigator.filter.FilterDetails;

/**
 * Connection type whose details are read from the JDBC metadata of a single
 * connection.
 */
public class MetadataConnectionType extends ConnectionType {
    private ConnectionInfo m_cinfo;
    /**
     * Stays null when getMetaData fails in the constructor; each probe then throws inside its try
     * and returns false.
     */
    private DatabaseMetaData m_dbmd;
    
    private class MetadataConnectionTypeDetails extends ConnectionTypeDetails {
        public MetadataConnectionTypeDetails() {
            super();
        }

        public String getConnectionPanel() {
            return null;
        }

        public String getConnectionPanelLabel() {
            return null;
        }

        public FilterDetails getFilterDetails() {
            return null;
        }

        public Icon getIcon() {
            return null;
        }

        public Integer getPreferredFetchSize() {
            return null;
        }

        public String getProviderClass() {
            return null;
        }

        public String getType() {
            return m_cinfo.getConnectionType();
        }

        public boolean isOtherSchemasSupported() {
            boolean result = false;
            try {
                // Other schemas count as supported when getSchemas returns at least one row; an
                // empty result gives false. The try-with-resources closes the result set even when
                // next throws.
                try (ResultSet rs = m_dbmd.getSchemas()) {
                    result = rs.next();
                }
            } catch (Exception exc) {
                LOGGER.log(Level.SEVERE, exc.getStackTrace()[0].toString(), exc);
            }
            return result;
        }

        public boolean isRowIdSupported() {
            return false;
        }

        public boolean isShowAllSchemasAtTopLevel() {
            return false;
        }

        public boolean isSupportsAutocommit() {
            boolean result = false;
            try {
                result = m_dbmd.supportsTransactions();            
            } catch (Exception exc) {
                LOGGER.log(Level.SEVERE, exc.getStackTrace()[0].toString(), exc);
            }
            return result;
        }

        public boolean isSupportsCatalog() {
            boolean result = false;
            try {
                // Same rule as for schemas: any catalog row means catalogs are supported, none
                // means they are not.
                try (ResultSet rs = m_dbmd.getCatalogs()) {
                    result = rs.next();
                }
            } catch (Exception exc) {
                LOGGER.log(Level.SEVERE, exc.getStackTrace()[0].toString(), exc);
            }
            return result;
        }
    } // MetadataConnectionTypeDetails
        
    private static final Logger LOGGER = 
        Logger.getLogger(MetadataConnectionType.class.getName());
    
    public MetadataConnectionType(ConnectionInfo cinfo) {
        super();
        m_cinfo = cinfo;
        try {
            m_dbmd = cinfo.getConnection().getMetaData();
        } catch (Throwable exc) {
            LOGGER.log(Level.SEVERE, exc.getStackTrace()[0].toString(), exc);
        }
        // The details are set whether or not the metadata lookup above succeeded.
        this.setDetails(new MetadataConnectionTypeDetails());
    }
}
