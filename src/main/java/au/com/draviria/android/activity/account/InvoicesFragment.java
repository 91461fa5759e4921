/*
 * Lists a client's invoices by billing period and opens a tapped one as a PDF. The list arrives
 * through setInvoices, is kept in the fragment's Bundle across state saves, and is turned into row
 * text by refreshViewFromModel. A tap asks the API service for that invoice. The reply returns
 * through handleStatusFinished, and handleInvoice decodes the Base64 PDF into a cache file and
 * hands it to a PDF viewer.
 */
package au.com.draviria.android.activity.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import au.com.draviria.android.R;
import au.com.draviria.android.activity.AbstractListFragment;
import au.com.draviria.android.model.Client;
import au.com.draviria.android.model.Invoice;
import au.com.draviria.android.schema.InvoiceResponse;
import au.com.draviria.android.service.DraviriaAPIService;
import au.com.draviria.android.service.DraviriaService;
import au.com.draviria.android.service.TrackingService;
import au.com.draviria.android.service.enums.APICommandEnum;
import au.com.draviria.android.service.enums.IntentEnum;
import au.com.draviria.android.util.Utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;

public class InvoicesFragment extends AbstractListFragment {
	/**
	 * Must be set, by setInvoices or from saved state, before the view is created, since
	 * refreshViewFromModel iterates it.
	 */
	private List<Invoice> invoices;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The cast requires the list given to setInvoices to be Serializable at runtime; otherwise
		// it throws ClassCastException.
		outState.putSerializable("invoices", (Serializable) invoices);
	}

	public void setInvoices(List<Invoice> invoices) {
		this.invoices = invoices;
	}

	@Override
	public String[] getSections() {
		return new String[] { "" };
	}

	@Override
	public void refreshViewFromModel() {
		// The local list shadows the field of the same name; this.invoices is the source and the
		// local one holds the section's rows.
		List<String> invoices = this.listItems.get(0);
		invoices.clear();
		for (Invoice invoice : this.invoices) {
			// Each row reads as the formatted from-date, a dash, then the to-date.
			invoices.add(DraviriaService.formatDate(invoice.getFromDate()) + " - " + DraviriaService.formatDate(invoice.getToDate()));
		}
		super.refreshViewFromModel();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// A list already set through setInvoices wins; the saved copy is used only when the
		// fragment is recreated without one.
		if (invoices == null && savedInstanceState != null) {
			setInvoices((List<Invoice>) savedInstanceState.get("invoices"));
		}
		View contentView = super.onCreateView(inflater, container, savedInstanceState);
		TextView footerLbl = (TextView) contentView.findViewById(R.id.footerLbl);
		footerLbl.setVisibility(View.VISIBLE);
		footerLbl.setText("Invoices are in PDF format");
		
		// Refreshes once the base view exists so the rows are filled on first display.
		refreshViewFromModel();
		
		return contentView;
	}
	
	@Override
	public String getHeaderName() {
		return "Your Invoices";
	}

	@Override
	public AdapterView.OnItemClickListener getItemClickListener() {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position,
					long id) {
				// As in the account list, two rows are taken to precede the first invoice, so
				// position 2 maps to invoices.get(0).
				Invoice invoice = invoices.get(position - 2);

				Client client = DraviriaService.getInstance().getClient();
				
				// The download starts only when a PDF viewer is available, so no data is fetched
				// that could not be shown.
				if (Utility.canDisplayPdf(getActivity())) {

					// Start the download of the PDF file
					Intent intent = new Intent(getActivity(), DraviriaAPIService.class);
					intent.putExtra(IntentEnum.RECEIVER.name(), mReceiver);
					intent.putExtra(IntentEnum.COMMAND.name(),
							APICommandEnum.INVOICE);
					intent.putExtra(IntentEnum.CLIENT_ID.name(),
							client.getClientId());
					intent.putExtra(IntentEnum.INVOICE_ID.name(), invoice.getInvoiceNumber());
					getActivity().startService(intent);
				} else {
					showAlertDialog("No PDF Viewer", "Please download an application to view pdfs such as Adobe Acrobat for android");
				}
			}
		};
	}

	@Override
	protected boolean handleStatusFinished(APICommandEnum command,
			Bundle resultData) {
		boolean result = true;
		boolean handled = super.handleStatusFinished(command, resultData);
		if (!handled) {
			switch (command) {
			case INVOICE:
				handleInvoice(command, resultData);
				break;
			default:
				result = false;
				break;
			}
		}
		return result;
	}

	private void handleInvoice(APICommandEnum command, Bundle resultData) {
		InvoiceResponse invoiceResponse = (InvoiceResponse) resultData
				.getSerializable("invoiceResponse");
		dismissProgressDialog();

		// The invoice is kept in the app's own cache and lent to the viewer through the invoice
		// provider, so no other app can read it unasked.
		File file = new File(getActivity().getCacheDir(), "invoices");
		file.mkdirs();
		// Every invoice is written to the same file name, so each download overwrites the previous
		// one.
		File outputFile = new File(file, "adb.pdf");

		try {
			byte[] bytes = Base64.decode(invoiceResponse.getPdfData(), Base64.DEFAULT);
			try (FileOutputStream fos = new FileOutputStream(outputFile)) {
				fos.write(bytes);
			}

			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			// The authority, package name plus .invoices, has to match the FileProvider declared
			// for the app, or getUriForFile throws IllegalArgumentException.
			Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".invoices", outputFile);
			intent.setDataAndType(uri, "application/pdf");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(intent);
			
			// Logged only after startActivity returns, so a failed write skips tracking.
			TrackingService.logViewedInvoiceSuccessful();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			showAlertDialog("Error saving invoice", e.getMessage());
		} catch (IOException e) {
			// IOException is caught after its subclass FileNotFoundException, an order Java
			// requires; both paths show the same alert.
			e.printStackTrace();
			showAlertDialog("Error saving invoice", e.getMessage());
		}
	}
}
