/*
 * Uploads a local file over SFTP or to an OracleStorageCloudService location, tests those
 * connections, downloads from the storage service, and posts deployment records through a cloud
 * connection's REST session. getOssInfo picks the route: when the named connection has storage
 * settings enabled the storage service is used, otherwise an SSH location built from SftpParms.
 * SftpPut(parms, createDeployment) runs the upload first and only after success posts a deployment
 * row, and only for connections listed as cloud connections. The storage upload runs as a
 * background task whose listener sets the volatile completed and transferTaskDone fields, which
 * the calling thread polls until the task ends.
 */
package oracle.dbtools.raptor.sftp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import oracle.dbtools.http.Session;
import oracle.dbtools.http.SessionInfo;
import oracle.dbtools.http.SessionInfo.OssInfo;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.cloud.connection.CConnections;
import oracle.dbtools.raptor.export.wizard.ExportWizArb;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.rt.json.JSONToMap;
import oracle.dbtools.transfer.TransferManager;
import oracle.dbtools.transfer.file.FileSet;
import oracle.dbtools.transfer.location.Location;
import oracle.dbtools.transfer.location.OracleStorageCloudService;
import oracle.dbtools.transfer.location.SshLocation;
import oracle.dbtools.transfer.task.TransferTask;
import oracle.dbtools.transfer.utility.SimpleByteProgressMonitor;
import oracle.dbtools.util.Encryption;
import oracle.ide.Ide;

import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.entity.UrlEncodedFormEntity;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.http.io.HttpClientResponseHandler;
import org.apache.hc.core5.http.message.BasicNameValuePair;

public class SftpUtil {
    private final static Logger LOGGER = Logger.getLogger(SftpUtil.class.getName());
    /**
     * Result of the latest storage upload; written by the transfer task's listener on another
     * thread and read by the caller of SftpPut, hence volatile.
     */
    volatile boolean completed = false;
    int _timeout = 60000;

    public SftpUtil() {
    }

    /**
     * Parses a response body as JSON into a map; returns null if the content cannot be read.
     */
    private static Map<String, String> getResults(HttpEntity entity) {
        try {
            return JSONToMap.read(entity.getContent());
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Handles the transfer functionality for both SFTP and OSS
     * 
     * @param parms The transfer parameters
     * @param createDeployment Should this transfer create a cloud deployment or not
     * @return true if the transfer (and the deployment row, if requested) succeeded
     */
    public boolean SftpPut(SftpParms parms, boolean createDeployment) {
        // The File is used only for its length, read after the upload and sent as text in the
        // deployment row.
        File f = new File(parms.getLocalFile());
        boolean res = SftpPut(parms);
        // A deployment row is posted only after a successful upload; any exception from it,
        // including a non-OK reply, turns the result into false.
        if (res) {
            if (createDeployment) {
                try {
                    createDeploymentRow(parms, "DEPLOY", String.valueOf(f.length()));
                } catch (Exception e) {
                    res = false;
                }
            }
        }
        return res;
    }

    /**
     * Creates a deployment row for the transferred file
     * 
     * @param parms The transfer parameters
     * @param fileType Type of deployment
     * @param fileSize Size of the file to be transferred
     * @throws Exception
     */
    private void createDeploymentRow(SftpParms parms, String fileType, String fileSize) throws Exception {
        // Returns quietly for a null name or one not in the cloud connection list, so SftpPut
        // still reports success in that case.
        if (parms.getCloudConnectionName() == null || !isSchemaServiceConnection(parms.getCloudConnectionName())) {
            return;
        }

        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            // The cloud connection's session supplies both the POST target and the service URI
            // sent in the form.
            Session session = CConnections.getInstance().getConnection(parms.getCloudConnectionName(), true);
            HttpPost httpPost = session.createPost("/create_deploy_record/");
            // Set other post parameters:
            List<NameValuePair> nvps = new ArrayList<>(2);
            nvps.add(new BasicNameValuePair("p_imp_name", parms.getImportName()));
            nvps.add(new BasicNameValuePair("p_file_name", parms.getRemoteFile()));
            nvps.add(new BasicNameValuePair("p_file_type", fileType));
            nvps.add(new BasicNameValuePair("p_file_size", fileSize));
            // Target is the session's default service URI
            nvps.add(new BasicNameValuePair("service_name", session.getDefaultServiceURI().toString()));
            // With storage settings enabled the storage password is encrypted before sending: a
            // salt is derived from the service name, identity domain and storage URL, a fresh
            // random UUID is the key, and the UUID goes beside the ciphertext as p_oss_uoid.
            OssInfo ossInfo = getOssInfo(parms.getCloudConnectionName());
            if (ossInfo != null && ossInfo.isOssEnabled()) {
                String oss_service_name = ossInfo.getOssServiceName();
                String oss_identity_domain = ossInfo.getOssIdentityDomain();
                String storageUrl = "https://" + oss_service_name + "-" + oss_identity_domain + ".storage.oraclecloud.com";
                byte[]salt = Encryption.generateSalt(oss_service_name, oss_identity_domain, storageUrl);
                String uuid= Encryption.getRandomUUID();
                String ossPassword = Encryption.encrypt(ossInfo.getOssPassword(), uuid, salt);
                String ossServiceUrl = ossInfo.getOssServiceUrl();
                String ossUser=null;
                if (ossServiceUrl==null||ossServiceUrl.isEmpty()) {
                    ossUser= ossInfo.getOssUserName();
                } else {
                    if(storageUrl.equals(ossServiceUrl)) {
                        ossUser= ossInfo.getOssUserName();
                    } else {
                        ossUser= ossInfo.getOssUserName()+"@"+ossServiceUrl;
                    }
                }
                nvps.add(new BasicNameValuePair("p_oss_service_name", oss_service_name));
                nvps.add(new BasicNameValuePair("p_oss_identity_domain", oss_identity_domain));
                nvps.add(new BasicNameValuePair("p_oss_user", ossUser));
                nvps.add(new BasicNameValuePair("p_oss_uoid", uuid));
                nvps.add(new BasicNameValuePair("p_oss_value", ossPassword));
                
            } else
                {
                // Without OSS the OSS parameters are null and the file date is sent as the value
                nvps.add(new BasicNameValuePair("p_oss_service_name", null));
                nvps.add(new BasicNameValuePair("p_oss_identity_domain", null));
                nvps.add(new BasicNameValuePair("p_oss_user", null));
                nvps.add(new BasicNameValuePair("p_oss_uoid", null));
                nvps.add(new BasicNameValuePair("p_oss_value", parms.getSftpFileDate()));

            }

            httpPost.setEntity(new UrlEncodedFormEntity(nvps));

            session.executeRequest(httpPost, new HttpClientResponseHandler<Object>() {

                @Override
                public Object handleResponse(ClassicHttpResponse response) throws IOException {
                    // Success is judged by the reason phrase being exactly OK, not by the status
                    // code; the user then sees a confirmation dialog naming the cloud connection.
                    if (response.getReasonPhrase().equals("OK")) {
                        Logger.getLogger(this.getClass().getName()).log(Level.INFO, "################  Deployment Created Successfully  ################");
                        JOptionPane.showMessageDialog(Ide.getMainWindow(), ExportWizArb.format("FTP_DONE_MSG", parms.getCloudConnectionName()), ExportWizArb.getString("FTP_DONE_TITLE"), JOptionPane.INFORMATION_MESSAGE);
                        }
                    else {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, response.getCode() + ":" + response.getReasonPhrase());
                        // Thrown from the handler, this reaches the outer catch, where it is
                        // logged and rethrown to the caller.
                        throw new RuntimeException(ExportWizArb.getString("FTP_ERROR_WRITE_DEPLOY"));

                    }
                    return null;
                }
            });

        } catch (Exception e) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, e.getMessage());
            // Rethrowing after logging lets SftpPut(parms, createDeployment) report false.
            throw e;
        }
    }


    /**
     * Updates the status of the deployment
     * @param connectionName
     * @param importName
     * @param status
     */
    public void updateDeploymentStatus(String connectionName, String importName, final String status) {
        // Posts the new status for the named import; unlike createDeploymentRow, failures here are
        // only logged and never reach the caller.
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            Session session = CConnections.getInstance().getConnection(connectionName, true);
            HttpPost httpPost = session.createPost("/update_deploy_status/");
            // Set other post parameters:
            List<NameValuePair> nvps = new ArrayList<>(2);
            nvps.add(new BasicNameValuePair("p_imp_name", importName));
            nvps.add(new BasicNameValuePair("p_status", status));
            nvps.add(new BasicNameValuePair("user_name", "user_name"));
            httpPost.setEntity(new UrlEncodedFormEntity(nvps));
            session.executeRequest(httpPost, new HttpClientResponseHandler<Object>() {

                @Override
                public Object handleResponse(ClassicHttpResponse response) throws IOException {
                    // A reason phrase other than OK is logged as severe but not thrown.
                    if (response.getReasonPhrase().equals("OK")) {
                        Logger.getLogger(this.getClass().getName()).log(Level.INFO, "################  Deployment Successfully Updated  ################");
                    } else {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, response.getReasonPhrase());
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, e.getMessage());
        }

    }

    /**
     * Clears the deployment logs
     * @param connectionName
     * @param importName
     */
    public void clearDeploymentLogs(String connectionName, String importName) {
       
       
        // Asks the cloud connection's session to clear logs for the named import; errors,
        // including a non-OK reply, are only logged.
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            Session session = CConnections.getInstance().getConnection(connectionName, true);
            HttpPost httpPost = session.createPost("/clear_deploy_logs/");
            // Set other post parameters:
            List<NameValuePair> nvps = new ArrayList<>(2);
            nvps.add(new BasicNameValuePair("p_imp_name", importName));
            httpPost.setEntity(new UrlEncodedFormEntity(nvps));
            session.executeRequest(httpPost, new HttpClientResponseHandler<Object>() {

                @Override
                public Object handleResponse(ClassicHttpResponse response) throws IOException {
                    if (response.getReasonPhrase().equals("OK")) {
                        Logger.getLogger(this.getClass().getName()).log(Level.INFO, "################  Deployment Logs Cleared Successfully  ################");
                    } else {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, response.getReasonPhrase());
                    }
                    return null;
                }
            });

        } catch (Exception e) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, e.getMessage());
        }

    }

    /**
     * Tests a sftp or oss connection
     * @param parm
     * @return true if the connection could be opened
     */
    public boolean SftpTestConnection(SftpParms parm) {

        // The route follows getOssInfo: enabled storage settings select the storage service,
        // otherwise the SSH host, port, user and key file from parm, whose getters apply the
        // system-property and default overrides.
        boolean ret = true;
        OssInfo info = getOssInfo(parm.getCloudConnectionName());
        boolean isOss = info != null && info.isOssEnabled();
        Location dest;
        if (isOss) {
            LOGGER.info("Testing oss Connection");
            String service_name = info.getOssServiceName();
            String identity_domain = info.getOssIdentityDomain();
            String username = info.getOssUserName();
            char[] password = info.getOssPassword();
            String oss_service_url = info.getOssServiceUrl();
            dest = new OracleStorageCloudService(service_name, identity_domain, username, password, oss_service_url);
        } else {

            LOGGER.info("Testing sftp Connection");
            String host = parm.getHost();
            int port = parm.getPort();
            String username = parm.getUser();
            String keyfile = parm.getKeyFile();
            dest = new SshLocation(host, port, username, keyfile);
        }
        // A password is set only on the SSH location; the storage location receives its password
        // when constructed.
        try {
            if (!isOss) {
                ((SshLocation) dest).setPassword(parm.getPassString());
            }
            // Success means a connect and a disconnect both completed; any exception is logged and
            // yields false.
            dest.connect();
            dest.disconnect();
        } catch (Exception e) {
            LOGGER.severe(e.getLocalizedMessage());
            ret = false;
        }

        return ret;
    }

    /**
     * Set by the listener once the storage upload has failed or finished and both locations are
     * disconnected; the polling loop in SftpPut waits on it.
     */
    volatile boolean transferTaskDone = false;

    /**
     * Handles the actual transfer to the designated host
     * @param parm
     * @return true if the transfer completed
     */
    public boolean SftpPut(SftpParms parm) {

        OssInfo info = getOssInfo(parm.getCloudConnectionName());
        boolean isOss = info != null && info.isOssEnabled();
        // Without a remote name the local file's base name is used, e.g. /tmp/data.csv becomes
        // data.csv; it is written back into parm, so createDeploymentRow later sends the same
        // name.
        if (parm.getRemoteFile() == null) {
            parm.setRemoteFile(Paths.get(parm.getLocalFile()).getFileName().toString());
        }
        if (!isOss) {
            String host = parm.getHost();
            int port = parm.getPort();
            String username = parm.getUser();
            String keyfile = parm.getKeyFile();
            // SSH route: copies the file into the remote upload directory, replacing any file of
            // the same name, and returns at once; the finally block disconnects on success and on
            // failure.
            Location dest = new SshLocation(host, port, username, keyfile);
            try {
                ((SshLocation) dest).setPassword(parm.getPassString());
                dest.connect();
                dest.copy(new File(parm.getLocalFile()).toURI().toURL().openStream(), "upload/" + parm.getRemoteFile(), new SimpleByteProgressMonitor(),
                        StandardCopyOption.REPLACE_EXISTING);
                return true;
            } catch (Throwable e) {
                // Catches Throwable, so errors as well as exceptions become false after logging.
                LOGGER.severe(e.getLocalizedMessage());
                return false;
            } finally {
                if (dest != null) {
                    dest.disconnect();
                }
            }
        }
        // Storage route, reached only when getOssInfo returned enabled settings.
        String service_name = info.getOssServiceName();
        String identity_domain = info.getOssIdentityDomain();
        String username = info.getOssUserName();
        char[] password = info.getOssPassword();
        String oss_service_url = info.getOssServiceUrl();
        OracleStorageCloudService oss = new OracleStorageCloudService(service_name, identity_domain, username, password, oss_service_url);
        try {
            Location src = Location.getLocal();
            final FileSet fs = new FileSet();
            fs.add(parm.getLocalFile());
            fs.setLocation(src);
            final Location realTransport = oss;
            // Both flags are instance state shared by every upload on this object, so they are
            // reset before the task starts.
            transferTaskDone = false;
            completed = false;
            // The transfer runs with no GUI, from the local file set into the uploads target on
            // the storage location.
            final TransferTask transferTask = TransferManager.INSTANCE.createTransferTask("testTransferTask", IRaptorTaskRunMode.NO_GUI, fs, realTransport, "uploads");
            transferTask.getDescriptor().addListener(new RaptorTaskAdapter() {
                @Override
                public void taskFailed(RaptorTaskEvent event) {
                    super.taskFailed(event);
                    completed = false;
                    LOGGER.info("FAILED: " + transferTask);
                    done();
                }

                @Override
                public void taskFinished(RaptorTaskEvent event) {
                    super.taskFinished(event);
                    completed = true;
                    LOGGER.info("FINISHED: " + transferTask);
                    done();
                }

                // Shared by both outcomes; the finally block sets transferTaskDone even if a
                // disconnect throws, so a failing disconnect cannot keep the wait loop running.
                private void done() {
                    try {
                        fs.getLocation().disconnect();
                        realTransport.disconnect();
                    } finally {
                        transferTaskDone = true;
                    }

                }
            });

            // The task is queued before polling begins; the loop checks every 2000 ms, so the
            // return can lag the task's end by up to two seconds.
            RaptorTaskManager.getInstance().addTask((RaptorTask) transferTask);
            // Wait for the background transfer to finish
            while (!transferTaskDone) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    LOGGER.warning(e.getLocalizedMessage());
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        } catch (Exception e) {
            LOGGER.severe(e.getLocalizedMessage());
        }
        return completed;
    }
    
    
    /**
     * Download a file to local.
     *
     * @param cloudConnectionName
     * @param path
     * @param local
     * @throws Exception
     */
    public void download(String cloudConnectionName, Path path, File local)
            throws Exception {
        // Only storage-service connections are accepted; anything else fails with
        // UnsupportedOperationException before any connection is opened.
        OssInfo info = getOssInfo(cloudConnectionName);
        boolean isOss = info != null && info.isOssEnabled();
        if (!isOss) throw new UnsupportedOperationException("Connection must be OSS");
       String service_name = info.getOssServiceName();
       String identity_domain = info.getOssIdentityDomain();
       String username = info.getOssUserName();
       char[] password = info.getOssPassword();
       String oss_service_url = info.getOssServiceUrl();
       OracleStorageCloudService oss = new OracleStorageCloudService(service_name, identity_domain, username, password, oss_service_url);
        try {
        oss.connect();
        // Streams the object at path into local in 4096-byte chunks; an existing local file is
        // overwritten, and the output, input and location are closed in that order, each even if
        // an earlier step throws.
        final InputStream in = oss.asInputStream(path, 0, 0);
        try {
            final OutputStream out = new FileOutputStream(local);
            try {
                final byte[] buffer = new byte[4096];
                int rc;
                while ((rc = in.read(buffer)) != -1) {
                    out.write(buffer, 0, rc);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        } finally {
            oss.disconnect();
        }
    }

    /**
     * Returns the OSS settings of the connection
     * @param connectionName
     * @return the OSS settings, or null if there are none
     */
    public static OssInfo getOssInfo(String connectionName) {
        // A null name returns null here, before isSchemaServiceConnection would call equals on it.
        if (null == connectionName) {
            return null;
        }
        SessionInfo ci = null;
        // Cloud connections take their storage settings from the session info; database
        // connections read oss.* properties instead.
        if (isSchemaServiceConnection(connectionName)) {
            ci = CConnections.getInstance().getConnectionInfo(connectionName);
        }
        OssInfo info = null;
        if (ci != null) {
            info = ci.getOssInfo();
        } else {
            Properties prop = Connections.getInstance().getConnectionInfo(connectionName);
            // Boolean.valueOf is true only for the text true in any letter case; a missing or
            // other value leaves info null.
            boolean ossEnabled = Boolean.valueOf(prop.getProperty("oss.enabled"));
            if (ossEnabled) {
                String password1 = prop.getProperty("oss.password");
                // A missing oss.password gives a null char array rather than an empty one.
                char[] password = null == password1 ? null : password1.toCharArray();
                info = new OssInfo(ossEnabled, prop.getProperty("oss.service_name"), prop.getProperty("oss.identity_domain"), prop.getProperty("oss.username"), password, prop.getProperty("oss.service_url"));
            }
        }
        return info;
    }
    
    /**
    * Helper method to verify that the named connection is a cloud connection
    * @return true if the connection is one of the cloud connections
    */
   public static boolean isSchemaServiceConnection(String connectionName) {
       // Linear scan of the cloud connection names with exact, case-sensitive matching;
       // connectionName must not be null.
       boolean ret = false;
       String[] modConns = CConnections.getInstance().listConnections();
       for (String name : modConns) {
           if (connectionName.equals(name)) {
               ret = true;
               break;
           }
       }
       return ret;
   }

}
