/*
 * Checks the deployment commands and the log download of a cloud connection against an HttpServer
 * on a loopback port that records each request as one line in m_requests. The peer answers the
 * token path with a token, the object store's sign-in path with token and storage-URL headers, and
 * every other path with an empty JSON object. Commands run through their IdeAction on a context
 * holding one CloudObject. Each check compares the last recorded request with the expected method,
 * path, decoded form body and Authorization header.
 */
package oracle.dbtools.raptor.conn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;

import oracle.dbtools.http.SessionInfo;
import oracle.dbtools.raptor.cloud.connection.CConnections;
import oracle.dbtools.raptor.cloud.navigator.CloudObject;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.sftp.SftpUtil;
import oracle.dbtools.test.Gui;
import oracle.dbtools.test.TestHost;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.ide.model.Element;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Deployment commands of a cloud connection, against a REST peer on loopback. */
class CloudDeploymentTest
{
  /**
   * Started in each test by startPeer and closed after it by stopPeer.
   */
  private HttpServer m_server;
  /** "METHOD path body [authorization]" of each request the peer got. */
  private final List<String> m_requests = new CopyOnWriteArrayList<String>();

  private URI startPeer() throws Exception
  {
    m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    m_server.createContext("/", x -> {
      String body;
      try (InputStream in = x.getRequestBody())
      {
        // The body is URL-decoded before it is recorded, so expected lines hold plain text such as
        // p_imp_name=imp1; an empty body gives the double space seen in a GET line.
        body = URLDecoder.decode(new String(in.readAllBytes(), StandardCharsets.UTF_8), "UTF-8");
      }
      // A missing Authorization header prints as [null], e.g. "GET /v1/ns/download/... [null]".
      m_requests.add(x.getRequestMethod() + " " + x.getRequestURI().getPath() + " " + body + " ["
          + x.getRequestHeaders().getFirst("Authorization") + "]");
      // Only the token path gets a token; every other path gets "{}", which is also what the
      // downloaded log must contain.
      byte[] out = x.getRequestURI().getPath().endsWith("/oauth2/token")
          ? "{\"access_token\":\"T1\",\"token_type\":\"bearer\",\"expires_in\":3600,\"refresh_token\":\"R1\"}".getBytes(StandardCharsets.UTF_8)
          : "{}".getBytes(StandardCharsets.UTF_8);
      if (x.getRequestURI().getPath().equals("/auth/v1.0")) // the object store's sign-in
      {
        x.getResponseHeaders().add("X-Auth-Token", "A1");
        // The storage URL points back at this server under /v1/ns, so object reads after the
        // sign-in are recorded too.
        x.getResponseHeaders().add("X-Storage-Url", "http://127.0.0.1:" + m_server.getAddress().getPort() + "/v1/ns");
      }
      x.getResponseHeaders().add("Content-Type", "application/json");
      x.sendResponseHeaders(200, out.length);
      try (OutputStream o = x.getResponseBody())
      {
        o.write(out);
      }
    });
    m_server.start();
    return URI.create("http://127.0.0.1:" + m_server.getAddress().getPort() + "/ords/");
  }

  @AfterEach
  void stopPeer()
  {
    if (m_server != null)
    {
      m_server.stop(0);
    }
  }

  /**
   * Runs the command on a context whose element and only selection is element; the action must
   * return true within 10 seconds, with the command id as the failure message.
   */
  private static void run(String command, Element element) throws Exception
  {
    Context ctx = new Context();
    ctx.setElement(element);
    ctx.setSelection(new Element[] { element });
    IdeAction action = IdeAction.find(Ide.findCmdID(command));
    assertTrue(Gui.async(() -> action.performAction(ctx)).get(10, TimeUnit.SECONDS), command);
  }

  private String last()
  {
    // The most recent request; throws IndexOutOfBoundsException when none has been recorded.
    return m_requests.get(m_requests.size() - 1);
  }

  @Test
  void approvesClearsLogsAndDeletesADeployment() throws Exception
  {
    TestHost.start();
    URI root = startPeer();
    CConnections conns = CConnections.getInstance();
    if (conns.getConnectionInfo("cloud_a") != null)
    {
      conns.removeConnection("cloud_a");
    }
    conns.addConnection("cloud_a", new SessionInfo("cloud_a", root, root.resolve("ws/"), "u1", "pw1".toCharArray()));
    // The deployment is imp1 under the cloud_a connection URL, built directly rather than taken
    // from a navigator tree.
    CloudObject deployment = new CloudObject(DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.cloud", "cloud_a"), "imp1"));
    deployment.setConnectionName("cloud_a");
    deployment.setName("imp1");

    run("Cloud.DEPLOY_STATUS", deployment);
    // The first request is the password grant with u1's credentials; only its prefix is checked,
    // leaving the Authorization part free.
    assertTrue(m_requests.get(0).startsWith("POST /ords/oauth2/token grant_type=password&username=u1&password=pw1 "), m_requests.get(0));
    // Later calls carry T1 from the token reply as a bearer header.
    assertEquals("POST /ords/ws/update_deploy_status/ p_imp_name=imp1&p_status=APPROVED&user_name=user_name [Bearer T1]", last());

    run("Cloud.DELETE_LOG", deployment);
    assertEquals("POST /ords/ws/clear_deploy_logs/ p_imp_name=imp1 [Bearer T1]", last());

    run("Cloud.DELETE_DEPLOY", deployment);
    // Delete sends the same status update as approve, with status DELETED.
    assertEquals("POST /ords/ws/update_deploy_status/ p_imp_name=imp1&p_status=DELETED&user_name=user_name [Bearer T1]", last());
  }

  /** Download Log reads the object of the log's name from the object store, whatever characters the name holds. */
  @Test
  void downloadsTheLogOfAnyName(@TempDir Path dir) throws Exception
  {
    TestHost.start();
    URI root = startPeer();
    CConnections conns = CConnections.getInstance();
    if (conns.getConnectionInfo("cloud_oss") != null)
    {
      conns.removeConnection("cloud_oss");
    }
    // OssInfo's last argument is the peer's root, so the object store sign-in at /auth/v1.0 also
    // reaches this server.
    conns.addConnection("cloud_oss", new SessionInfo("cloud_oss", root, root.resolve("ws/"), "u1", "pw1".toCharArray(), null,
        new SessionInfo.OssInfo(true, "svc", "dom", "u2", "pw2".toCharArray(), root.resolve("/").toString())));
    File local = dir.resolve("log.txt").toFile();
    // The name holds #, ?, a space and %, which must reach the peer as part of the path, not as a
    // fragment, a query or an escape.
    new SftpUtil().download("cloud_oss", Paths.get("download", "LOG_q#1? 50%.zip"), local);
    // getPath gives the decoded path, so the name shows as typed; the GET has an empty body and no
    // Authorization header.
    assertEquals("GET /v1/ns/download/LOG_q#1? 50%.zip  [null]", last());
    assertEquals("{}", Files.readString(local.toPath()));
  }
}
