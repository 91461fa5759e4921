/*
 * Serializable holder of an invoice number and the two dates bounding its period. Setters store
 * values as given, and the getters return the same Date objects, so callers that change them
 * change the invoice.
 */
package au.com.draviria.android.model;

import java.io.Serializable;
import java.util.Date;

public class Invoice extends AbstractModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private String invoiceNumber;
	private Date fromDate;
	private Date toDate;

	public String getInvoiceNumber() {
		return invoiceNumber;
	}

	public void setInvoiceNumber(String invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public Date getFromDate() {
		return fromDate;
	}

	public void setFromDate(Date fromDate) {
		this.fromDate = fromDate;
	}

	public Date getToDate() {
		return toDate;
	}

	public void setToDate(Date toDate) {
		this.toDate = toDate;
	}
}
