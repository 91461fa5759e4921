/*
 * Carries one invoice's PDF content as a string, sent back under "invoiceResponse".
 */
package au.com.draviria.android.schema;

public class InvoiceResponse extends AbstractResponse {

    private static final long serialVersionUID = 1L;
    private String pdfData;

    public String getPdfData() {
        return pdfData;
    }

    public void setPdfData(String pdfData) {
        this.pdfData = pdfData;
    }

}
