/*
 * Carries a list of Invoice models on top of what AbstractResponse holds. The list is kept as
 * given and stays null until it is set.
 */
package au.com.draviria.android.schema;

import au.com.draviria.android.model.Invoice;
import java.util.List;

public class InvoicesResponse extends AbstractResponse {

	private static final long serialVersionUID = 1L;
	private List<Invoice> invoices;

	public List<Invoice> getInvoices() {
		return invoices;
	}

	public void setInvoices(List<Invoice> invoices) {
		this.invoices = invoices;
	}
}
