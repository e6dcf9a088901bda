/*
 * Moves files to and from an SSH server over a single SFTP channel. connect opens a JSch session,
 * using the key file and/or the password set beforehand, and then opens the channel. copy, delete
 * and asInputStream all use that channel. disconnect closes the channel and then the session, and
 * it can be called at any point.
 */
package oracle.dbtools.transfer.location;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.CopyOption;
import java.nio.file.Path;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import oracle.dbtools.transfer.utility.SimpleByteProgressMonitor;

/**
 * An SSH server reached by SFTP, logging in with a private key file and/or a password. Paths are
 * relative to the login directory unless absolute.
 */
public class SshLocation extends Location
{
  private final String _host;
  private final int _port;
  private final String _user;
  private final String _keyFile;
  /**
   * Not final because setPassword fills it in later; it is read only inside connect, so it must be
   * set before that call.
   */
  private String _password;
  private Session _session;
  private ChannelSftp _channel;

  /**
   * @param keyFile the private key file, or null to log in with the password alone
   */
  public SshLocation(String host, int port, String user, String keyFile)
  {
    _host = host;
    // A port of zero or less falls back to the SSH default, so new SshLocation(h, 0, u, k)
    // connects to port 22.
    _port = port > 0 ? port : 22;
    _user = user;
    _keyFile = keyFile;
  }

  public void setPassword(String password)
  {
    _password = password;
  }

  @Override
  public void connect() throws IOException
  {
    try
    {
      JSch jsch = new JSch();
      if (_keyFile != null && _keyFile.length() > 0)
      {
        jsch.addIdentity(_keyFile);
      }
      _session = jsch.getSession(_user, _host, _port);
      if (_password != null && _password.length() > 0)
      {
        _session.setPassword(_password);
      }
      // Hosts seen before must keep their key; a new host is accepted and remembered.
      java.io.File knownHosts = new java.io.File(System.getProperty("user.home"), ".ssh/known_hosts"); //$NON-NLS-1$ //$NON-NLS-2$
      if (knownHosts.isFile())
      {
        jsch.setKnownHosts(knownHosts.getPath());
      }
      _session.setConfig("StrictHostKeyChecking", "accept-new"); //$NON-NLS-1$ //$NON-NLS-2$
      _session.connect();
      _channel = (ChannelSftp) _session.openChannel("sftp"); //$NON-NLS-1$
      _channel.connect();
    }
    catch (JSchException e)
    {
      // Closes whatever was already opened, such as a session whose channel then failed, so that a
      // later connect starts from nothing; the JSch error becomes an IOException with the same
      // message.
      disconnect();
      throw new IOException(e.getMessage(), e);
    }
  }

  @Override
  public void disconnect()
  {
    if (_channel != null)
    {
      _channel.disconnect();
      _channel = null;
    }
    if (_session != null)
    {
      _session.disconnect();
      _session = null;
    }
  }

  /**
   * Every remote operation goes through this, so calling one before connect or after disconnect
   * fails with an IOException carrying the host name.
   */
  private ChannelSftp channel() throws IOException
  {
    if (_channel == null)
    {
      throw new IOException(_host);
    }
    return _channel;
  }

  /**
   * Writes the stream to the target, making the directories on the way.
   */
  @Override
  public void copy(InputStream in, String target, SimpleByteProgressMonitor monitor, CopyOption... options) throws IOException
  {
    ChannelSftp c = channel();
    try
    {
      // Creates the parent directories level by level: for "a/b/c.txt" it stats "a" and then
      // "a/b", and calls mkdir on each one whose stat fails. A target with no slash, or with its
      // only slash at position 0, gets no directories.
      int slash = target.lastIndexOf('/');
      if (slash > 0)
      {
        String dir = "";
        for (String part : target.substring(0, slash).split("/")) //$NON-NLS-1$
        {
          dir = dir.length() == 0 && !target.startsWith("/") ? part : dir + "/" + part; //$NON-NLS-1$ //$NON-NLS-2$
          if (part.length() == 0)
          {
            continue;
          }
          try
          {
            c.stat(dir);
          }
          catch (SftpException e)
          {
            c.mkdir(dir);
          }
        }
      }
      try (java.io.OutputStream out = c.put(target, ChannelSftp.OVERWRITE))
      {
        pump(in, out, monitor);
      }
    }
    catch (SftpException e)
    {
      throw new IOException(e.getMessage(), e);
    }
  }

  @Override
  public void delete(String path) throws IOException
  {
    try
    {
      channel().rm(path);
    }
    catch (SftpException e)
    {
      throw new IOException(e.getMessage(), e);
    }
  }

  @Override
  public InputStream asInputStream(Path path, long offset, long length) throws IOException
  {
    try
    {
      // Backslashes from a Windows-style Path become forward slashes, and the download starts at
      // offset; a length of zero or less reads to the end.
      InputStream in = channel().get(path.toString().replace('\\', '/'), null, offset);
      return length > 0 ? new BoundedInputStream(in, length) : in;
    }
    catch (SftpException e)
    {
      throw new IOException(e.getMessage(), e);
    }
  }
}
