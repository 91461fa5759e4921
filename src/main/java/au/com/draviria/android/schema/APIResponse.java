/*
 * Serializable result of an API action that also carries the session fields of AbstractResponse.
 * successful is primitive, so a response whose flag was never set reads as failed. voucherAmount
 * is text, not a number.
 */
package au.com.draviria.android.schema;


/**
 * The outcome of an action: whether it succeeded, the alert to show, and for vouchers their value.
 */
public class APIResponse extends AbstractResponse {

	private static final long serialVersionUID = 1L;
	private boolean successful;
	private String subject;
	private String message;
	private String voucherAmount;
	/**
	 * Primitive like successful, so it is false until set.
	 */
	private boolean unlimitedVoucherSwitchQ;

	public boolean isSuccessful() {
		return successful;
	}

	public void setSuccessful(boolean successful) {
		this.successful = successful;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getVoucherAmount() {
		return voucherAmount;
	}

	public void setVoucherAmount(String voucherAmount) {
		this.voucherAmount = voucherAmount;
	}

	public boolean isUnlimitedVoucherSwitchQ() {
		return unlimitedVoucherSwitchQ;
	}

	public void setUnlimitedVoucherSwitchQ(boolean unlimitedVoucherSwitchQ) {
		this.unlimitedVoucherSwitchQ = unlimitedVoucherSwitchQ;
	}
}
