package it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Base of every QLoader request and answer. The concrete class travels as "commandId" (see
 * QmQLoaderVectorMixIn); the loader's token selects the partition, and the answer carries
 * resultStatus ("OK" or "KO: ...") and result. Unknown properties, such as the "name" written
 * out from getName, are ignored when reading.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class QmQLoaderVectorBase {

	/**
	 * version defaults to "1.0" and the others to "", so a field missing from the JSON keeps these
	 * values.
	 */
	private String version = "1.0";
	private String token = "";
	private String resultStatus = "";
	private String result = "";

	/**
	 * @return A human-readable name of the command
	 */
	public abstract String getName();

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Stays "" until an answer fills it in.
	 */
	public String getResultStatus() {
		return resultStatus;
	}

	public void setResultStatus(String resultStatus) {
		this.resultStatus = resultStatus;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
