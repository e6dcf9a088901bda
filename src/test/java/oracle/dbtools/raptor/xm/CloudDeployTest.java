package oracle.dbtools.raptor.xm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.raptor.deployment.DbmsCloudResources;
import oracle.dbtools.raptor.extract.DbmsCloudAPI;
import oracle.dbtools.raptor.extract.DeployPdbAPI;
import oracle.dbtools.test.Db;
import oracle.dbtools.test.TestHost;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Deploying a cart zip to a connection, and the DBMS_CLOUD calls it writes. */
class CloudDeployTest
{
  @TempDir
  Path dir;

  /** The first deployment on a fresh schema makes the tracking tables (on ORA-00942) and records itself in them. */
  @Test
  void deploysCartZipAndRecordsIt() throws Exception
  {
    Db.start();
    String conn = TestHost.addConnection("xm_deploy", "hr", "xmdeploy");
    // a re-run finds the table and the tracking tables of the first run
    Db.sql(conn, "drop table if exists deployed_t", "drop table if exists sd_deploy_operation", "drop table if exists sd_deploy");
    Path zip = dir.resolve("cart.zip");
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip.toFile())))
    {
      out.putNextEntry(new ZipEntry("deploy.sqldev"));
      out.write("SQL 01.sql\nLDR 02.json\n".getBytes(StandardCharsets.UTF_8));
      out.putNextEntry(new ZipEntry("01.sql"));
      out.write("create table deployed_t (a number);\n".getBytes(StandardCharsets.UTF_8));
      // a load step of a local data file into HR.EMP (no action asked of DBMS_CLOUD)
      out.putNextEntry(new ZipEntry("02.json"));
      out.write(("{\"isSourceLocalFile\":\"true\",\"dataFilePath\":\"/data/emp.csv\",\"dataFileName\":\"emp.csv\","
                 + "\"displayFileFormat\":{\"type\":\"csv\"},\"targetSchema\":\"HR\",\"targetTable\":\"EMP\"}").getBytes(StandardCharsets.UTF_8));
    }

    DeployPdbAPI deploy = new DeployPdbAPI(conn);
    assertEquals(ExitCode.EXIT_SUCCESS, deploy.startDeploy("cart1", zip.toString(), "HR", "https://localhost/b", "CRED", null));
    assertEquals(ExitCode.EXIT_SUCCESS, deploy.executeDeploy());
    deploy.finish();

    assertEquals("0", Db.one(conn, "select count(*) from deployed_t"));
    assertEquals(DbmsCloudResources.getString("DBMS_CLOUD_DEPLOY_EXIT_SUCCESS"),
                 Db.one(conn, "select status from sd_deploy where deploy_name = 'cart1' and stop_time is not null"));
    assertEquals("01.sql", Db.one(conn, "select operation_file_name from sd_deploy_operation where deploy_name = 'cart1' and operation_type = 'SQL'"));
    // the load step's row tells the data file and the table it went to, and no error
    assertEquals("/data/emp.csv|EMP|null", Db.one(conn, "select src_path || '|' || dest_path || '|' || nvl(error_messages, 'null') from sd_deploy_operation where deploy_name = 'cart1' and operation_type = 'LDR'"));
    assertTrue(Db.one(conn, "select log from sd_deploy_operation where deploy_name = 'cart1' and operation_type = 'SQL'").contains("create table deployed_t"));

    // a deployment without a zip stops before any step, saying so
    DeployPdbAPI none = new DeployPdbAPI(conn);
    none.startDeploy("cart2", "", "HR", "https://localhost/b", "CRED", null);
    ExitCode code = none.executeDeploy();
    none.finish();
    assertEquals(ExitCode.EXIT_ERROR, code);
    assertTrue(code.getShortMessage().startsWith(DbmsCloudResources.getString("DBMS_CLOUD_START_ERR_DEPLOY")));
    assertTrue(code.getMessage().startsWith(DbmsCloudResources.getString("DBMS_CLOUD_START_ERR_DEPLOY")), code.getMessage());
    assertEquals(DbmsCloudResources.getString("DBMS_CLOUD_START_ERR_DEPLOY") + " " + DbmsCloudResources.getString("DBMS_CLOUD_START_ERR_DEPLOY_NO_ZIP"), code.getMessage());
  }

  /** A failed step leaves the later steps their own status, a blank line in the step list is no step, and a cart without a step list fails. */
  @Test
  void eachStepKeepsItsOwnStatus() throws Exception
  {
    Db.start();
    String conn = TestHost.addConnection("xm_deploy_steps", "hr", "xmdeploysteps");
    Db.sql(conn, "drop table if exists steps_t", "drop table if exists sd_deploy_operation", "drop table if exists sd_deploy");
    DeployPdbAPI deploy = new DeployPdbAPI(conn);
    deploy.startDeploy("steps", cart("steps.zip", "deploy.sqldev", "SQL 01.sql\nSQL 02.sql\n\n", "01.sql", "insert into no_such_t values (1);\n",
                                     "02.sql", "create table steps_t (a number);\n"), "HR", "https://localhost/b", "CRED", null);
    assertEquals(ExitCode.EXIT_ERROR, deploy.executeDeploy());
    deploy.finish();
    String error = DbmsCloudResources.getString("DBMS_CLOUD_DEPLOY_EXIT_ERROR");
    assertEquals(error + "|" + DbmsCloudResources.getString("DBMS_CLOUD_DEPLOY_EXIT_SUCCESS"), Db.one(conn,
        "select listagg(status, '|') within group (order by operation_number) from sd_deploy_operation where deploy_name = 'steps'"));
    assertEquals(error, Db.one(conn, "select status from sd_deploy where deploy_name = 'steps' and stop_time is not null"));

    DeployPdbAPI none = new DeployPdbAPI(conn);
    none.startDeploy("nolist", cart("nolist.zip", "01.sql", "create table steps_t (a number);\n"), "HR", "https://localhost/b", "CRED", null);
    assertEquals(ExitCode.EXIT_ERROR, none.executeDeploy());
    none.finish();
  }

  /** A cart zip of the given entries, name then text. */
  private String cart(String name, String... entries) throws Exception
  {
    Path zip = dir.resolve(name);
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip.toFile())))
    {
      for (int i = 0; i < entries.length; i += 2)
      {
        out.putNextEntry(new ZipEntry(entries[i]));
        out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
      }
    }
    return zip.toString();
  }

  /** The database refuses DBMS_CLOUD (not installed): a deployment's external table and upload end in its ORA-06550. */
  @Test
  void refusedCallsEndInTheServersError() throws Exception
  {
    Db.start();
    String conn = TestHost.addConnection("xm_cloud_calls", "hr", "xmdeploy");
    DbmsCloudAPI api = new DbmsCloudAPI(null);
    assertEquals(ExitCode.EXIT_SUCCESS, api.startService(conn, true));
    api.setSqlSpacing("  ");
    SQLException e = assertThrows(SQLException.class, () -> api.createExternalTable(
        api.getExtCreateTableStatement("EMP_X", "CRED", "https://h/b/o/emp.csv", "HR", "", "json_object('type' value 'csv')")));
    assertTrue(e.getMessage().startsWith("ORA-06550"), e.getMessage());
    e = assertThrows(SQLException.class, () -> api.putObject("CRED", "https://h/b/o/emp.csv",
                                                             new ByteArrayInputStream("1,a\n".getBytes(StandardCharsets.UTF_8))));
    assertTrue(e.getMessage().startsWith("ORA-06550"), e.getMessage());
    api.finishService();
  }

  /** A connection that cannot be opened stops the service with a message that starts with the reason. */
  @Test
  void startServiceOnUnknownConnection() throws Exception
  {
    Db.start();
    ExitCode code = new DbmsCloudAPI(null).startService("xm_no_such_connection", true);
    assertEquals(ExitCode.EXIT_SEVERE, code);
    assertTrue(code.getMessage().startsWith(DbmsCloudResources.getString("DBMS_CLOUD_START_ERR")), code.getMessage());
  }

  @Test
  void copyDataStatement()
  {
    assertEquals("C##CLOUD$SERVICE.dbms_cloud.copy_data(\ntable_name => 'EMP',\ncredential_name => 'CRED',\n"
                 + "file_uri_list => 'https://h/b/o/emp.csv',\noperation_id => operation_id,\nschema_name => 'HR',\n"
                 + "format => json_object('type' value 'csv'))",
                 new DbmsCloudAPI(null).getCopyDataStatement("EMP", "CRED", "https://h/b/o/emp.csv", "HR", "",
                                                             "json_object('type' value 'csv')"));
  }

  /** The temporary object that tests a bucket is named after the day: year, month, day. */
  @Test
  void tempNameCarriesTheDay()
  {
    String day = new SimpleDateFormat("yyMMdd").format(new Date());
    assertTrue(DbmsCloudAPI.getTempName("sqldev_temp").startsWith("sqldev_temp_" + day + "_"), DbmsCloudAPI.getTempName("sqldev_temp"));
  }
}
