package hu.galneto.szepkartya.util;

/**
 * Addresses of the card services.
 * <p>
 * The Java system property "szepkartya.server" (e.g. "http://127.0.0.1:8099"),
 * when set, replaces the scheme and host of every address here: the services
 * are then reached at that server + "/wsm/ElfKeres", "/wsm/workflow",
 * "/wsm/certificate", and the pictures at the server itself.
 */
public class Settings {

	private static final String SERVER_PROPERTY = "szepkartya.server";

	/** The acceptance point service. */
	public static String BASEURLSZEPWSSTRING = "https://cardservice.example/wsm/ElfKeres";

	static {
		String server = getServer();
		if (server != null) {
			BASEURLSZEPWSSTRING = server + "/wsm/ElfKeres";
		}
	}

	/**
	 * @return the server given in the system property, without a trailing
	 *         slash, or null when it is not set
	 */
	private static String getServer() {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null) {
			return null;
		}
		server = server.trim();
		while (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return server.length() == 0 ? null : server;
	}

	/** The workflow service. */
	public static String getWebServiceURL() {
		String server = getServer();
		return server == null ? "https://cardservice.example/wsm/workflow" : server + "/wsm/workflow";
	}

	/** The service's public certificate. */
	public static String getMobilCertificateUrl() {
		String server = getServer();
		return server == null ? "https://cardservice.example/wsm/certificate" : server + "/wsm/certificate";
	}

	/** The prefix of the acceptance points' picture addresses. */
	public static String getImageURL() {
		String server = getServer();
		return server == null ? "https://cardportal.example" : server;
	}
}
