/*
 * Oracle-specific connection details: fixed capability flags, a weight of 1.0, a fetch size of
 * 500, the Oracle connection panel, an NLS provider built per connection, and icons chosen from an
 * item's properties for tables and disabled triggers.
 */
package oracle.dbtools.raptor.navigator.db.xml;

import java.sql.Connection;

import javax.swing.Icon;

import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.dbtools.raptor.navigator.db.model.DBItemInstance;
import oracle.dbtools.raptor.nls.DefaultNLSProvider;
import oracle.dbtools.raptor.nls.OracleNLSProvider;

public class OracleConnectionTypeDetails extends ConnectionTypeDetails
{
  public OracleConnectionTypeDetails()
  {
  }

  public boolean isOracle()
  {
     return true;
  }

  public float getWeight()
  {
     return 1.0F;
  }

  public Integer getPreferredFetchSize()
  {
     return Integer.valueOf(500);
  }

  public String getConnectionPanel()
  {
     return "oracle.dbtools.raptor.connections.OracleConnectionPanel";
  }
  public String getConnectionPanelLabel()
  {
     return "Oracle";
  }

  public boolean isSupportsAutocommit()
  {
     return true;
  }

  public boolean isRowIdSupported()
  {
     return true;
  }

  public boolean isOtherSchemasSupported()
  {
     return true;
  }

  public boolean isSchedulerSupported()
  {
     return true;
  }

  public DefaultNLSProvider getNLSProvider(Connection conn) {
     return (new OracleNLSProvider(conn));
  }

  /**
   * An item without a descriptor gets type "", which matches nothing and returns null. For TABLE,
   * the first matching check in the listed order wins, so a table that is both PARTITIONED=YES and
   * TEMPORARY=Y gets the partitioned icon; when no check matches, the result is null.
   */
  public Icon getIcon(DBItemInstance dii)
  {
     Icon tableIcon = null;
     String type = dii.getDescriptor() != null?dii.getDescriptor().getType():"";
     if (type.equals("TABLE"))
     {
        if (checkProperty(dii, "PARTITIONED", "YES")) {
           tableIcon = RaptorImagesArb.getIcon("PARTITIONED_TABLE");
        } else if (checkProperty(dii, "GENERATED", "Y")) {
           tableIcon = RaptorImagesArb.getIcon("GENERATED_TABLE");
        }
        else if (checkProperty(dii, "IOT_TYPE", null)) {
           tableIcon = RaptorImagesArb.getIcon("IOT");
        } else if (checkProperty(dii, "EXTERNAL", "Y")) {
           tableIcon = RaptorImagesArb.getIcon("EXTERNAL_TABLE");
        } else if (checkProperty(dii, "TEMPORARY", "Y")) {
           tableIcon = RaptorImagesArb.getIcon("TEMPORARY_TABLE");
        } else if (checkProperty(dii, "SHARDED", "Y")) {
           tableIcon = RaptorImagesArb.getIcon("SHARDED_TABLE");
        } else if (checkProperty(dii, "DUPLICATED", "Y")) {
           tableIcon = RaptorImagesArb.getIcon("DUPLICATED_TABLE");
        }
     } else if (type.equals("TRIGGER") && (checkProperty(dii, "STATUS", "DISABLED")) ) {
           tableIcon = RaptorImagesArb.getIcon("TRIGGER_DISBALED");
     }
     return tableIcon;
  }

  /**
   * False when the property is absent; a null expected value matches any present value, and
   * otherwise equals decides, so a value that is not a String never matches.
   */
  private static boolean checkProperty(DBItemInstance dii, String propertyName, String expectedValue) {
     boolean checked = false;
     Object value = dii.getProperty(propertyName);
     if(value != null)
        checked = (expectedValue == null ? true: expectedValue.equals(value));
     return checked;
  }
}
