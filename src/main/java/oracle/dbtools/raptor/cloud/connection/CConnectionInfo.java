/*
 * Holds the user-supplied settings for one cloud connection: a name, a server root, a service
 * root, a username and password, and optional SFTP details. CConnection reads the server root and
 * service root from it, and relative request paths resolve against the service root. Instances act
 * as value objects: equals compares every field, while hashCode and toString leave the passwords
 * out.
 */
package oracle.dbtools.raptor.cloud.connection;

import java.net.URI;

import oracle.javatools.util.ModelUtil;

/**
 * The connection information. This defines how the connection should be made
 * as specified by the user.
 */
public final class CConnectionInfo {

	private String m_name;
	private URI m_root;
	private String m_user;
	/**
	 * The constructor stores the caller's array itself, so later changes to that array show
	 * through this object.
	 */
	private char[] m_pwd;
	private URI m_serviceRoot;
	/**
	 * Null when the five-argument constructor is used, in which case toString appends nothing for
	 * it.
	 */
	private SftpInfo m_sftpInfo;

	public static final class SftpInfo {
		private String m_ftpUser;
		private char[] m_ftpPass;
		private String m_ftpHost;
		private int m_ftpPort;
		
		public SftpInfo(String user, char[] pass, String host, int port) {
			m_ftpUser = user;
			m_ftpPass = pass;
			m_ftpHost = host;
			m_ftpPort = port;
		}

		public String getSftpUser(){
			return m_ftpUser;
		}
		public char[] getSftpPass(){
			return m_ftpPass;
		}
		public String getSftpHost(){
			return m_ftpHost;
		}
		public int getSftpPort(){
			return m_ftpPort;
		}

		@Override
		public int hashCode() {
			// toString omits the password, so two instances that differ only in password share a
			// hash code but are not equal.
			return toString().hashCode();
		}
		
		@Override
		public boolean equals(Object obj) {
			return obj == this || 
	               ((obj instanceof SftpInfo) && 
	                ModelUtil.areEqual(m_ftpHost, ((SftpInfo) obj).m_ftpHost) && 
	                m_ftpPort == ((SftpInfo) obj).m_ftpPort && 
	                ModelUtil.areEqual(m_ftpUser, ((SftpInfo) obj).m_ftpUser) && 
	                ModelUtil.areEqual(m_ftpPass, ((SftpInfo) obj).m_ftpPass));
		}

		@Override
		public String toString() {
			// For user "u", host "h" and port 22 this yields "u#h#22".
			return m_ftpUser + "#" + m_ftpHost + "#" + m_ftpPort;
		}
	}


	public CConnectionInfo(String name, URI root, URI serviceRoot, String user, char[] pwd) {
		m_name = name;
		m_root = root;
		m_serviceRoot = serviceRoot;
		m_user = user;
		m_pwd = pwd;
	}
	
	public CConnectionInfo(String name, URI root, URI serviceRoot, String user, char[] pwd, SftpInfo sftpInfo) {
		this(name, root, serviceRoot, user, pwd);
		m_sftpInfo = sftpInfo;
	}

	
	public String getName() {
		return m_name;
	}
	
	public URI getServerRoot() {
		return m_root;
	}
	
	public URI getServiceRoot() {
		return m_serviceRoot;
	}
	
	public String getUsername() {
		return m_user;
	}
	
	public char[] getPassword() {
		return m_pwd;
	}
	
	public SftpInfo getSftpInfo() {
		return m_sftpInfo;
	}

	
	@Override
	public int hashCode() {
		// The string covers a subset of the fields equals compares, so objects that equals matches
		// produce the same hash.
		return toString().hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		return obj == this || 
               ((obj instanceof CConnectionInfo) && 
                ModelUtil.areEqual(m_name, ((CConnectionInfo) obj).m_name) && 
                ModelUtil.areEqual(m_root, ((CConnectionInfo) obj).m_root) && 
                ModelUtil.areEqual(m_serviceRoot, ((CConnectionInfo) obj).m_serviceRoot) && 
                ModelUtil.areEqual(m_user, ((CConnectionInfo) obj).m_user) && 
                ModelUtil.areEqual(m_pwd, ((CConnectionInfo) obj).m_pwd) && 
                ModelUtil.areEqual(m_sftpInfo, ((CConnectionInfo) obj).m_sftpInfo));
	}
	
	@Override
	public String toString() {
		// With no SFTP details the string ends in a bare separator, e.g. "n#r#s#u#".
		return m_name + "#" + m_root + "#" + m_serviceRoot + "#" + m_user + "#" + (m_sftpInfo != null ? m_sftpInfo.toString() : "");
	}

}
