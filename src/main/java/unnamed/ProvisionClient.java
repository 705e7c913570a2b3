package unnamed;

/**
 * Provisions the client on first use: asks the provisioning server (umx-provision,
 * umx-provision-port) for the identity this phone signs in with, and stores it in the common
 * settings: user id (slot 1), server host (slot 2), with the MDN and IMSI it was given for
 * (slots 3 and 33, the SIM-change check).
 * <p>
 * Request: GET http://{provision host}[:{port}]/provision?mdn=..&imsi=..&svc=..&fp=..&sd=..&u=..
 * Reply body: key=value fields separated by \u0001: "u=" user id and "h=" server host, or
 * "ee=" an error text.
 */
public final class ProvisionClient {

	/**
	 * @return null when the identity is stored, otherwise an error text ("" when there is none)
	 */
	public final String provision(String serverUrl, String serverHost, int serviceId, String flowPath,
			String stateData) {
		UmxSettings settings = TransportFactory.getCommonProperties();
		String mdn = DsProvider.getInstance().getMdn();
		String imsi = DsProvider.getInstance().getImsi();
		StringBuffer url = new StringBuffer("http://").append(settings.getProvisionUrl());
		String port = settings.getProvisionPort();
		if (StringUtil.isNotEmpty(port)) {
			url.append(':').append(port);
		}
		url.append("/provision?svc=").append(serviceId);
		appendParam(url, "mdn", mdn);
		appendParam(url, "imsi", imsi);
		appendParam(url, "fp", flowPath);
		appendParam(url, "sd", stateData);
		appendParam(url, "u", serverUrl);
		appendParam(url, "h", serverHost);
		url.append("&.rand=").append(System.currentTimeMillis());
		try {
			Log.debug("provisioning URL = " + url.toString());
			if (!HttpUtil.httpGet(url.toString(), "*/*")) {
				return "";
			}
			byte[] reply = HttpUtil.readResponse();
			if (reply == null) {
				return "";
			}
			String error = ByteUtil.readStringOr(reply, 0, reply.length, "ee=", null);
			if (error != null) {
				return error;
			}
			String userId = ByteUtil.readStringOr(reply, 0, reply.length, "u=", null);
			String host = ByteUtil.readStringOr(reply, 0, reply.length, "h=", null);
			if (StringUtil.isEmpty(userId) || StringUtil.isEmpty(host)) {
				return "";
			}
			settings.setUserId(userId);
			settings.setServerHost(host);
			// stored as the login's SIM-change check reads them: an absent value as ""
			settings.setProvisionedMdn(mdn == null ? "" : mdn);
			settings.setProvisionedImsi(imsi == null ? "" : imsi);
			return null;
		} catch (Exception e) {
			Log.error("provisioning failed", e);
			return "";
		}
	}

	private static void appendParam(StringBuffer url, String key, String value) {
		if (StringUtil.isNotEmpty(value)) {
			url.append('&').append(key).append('=').append(HttpUtil.encode(value));
		}
	}
}
