package au.com.draviria.android.schema;

import java.io.Serializable;
import java.util.Date;

/**
 * Every API answer carries the session to send with the next request.
 */
public class AbstractResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	private String session;
	private Date sessionExpiration;

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public Date getSessionExpiration() {
		return sessionExpiration;
	}

	public void setSessionExpiration(Date sessionExpiration) {
		this.sessionExpiration = sessionExpiration;
	}
}
