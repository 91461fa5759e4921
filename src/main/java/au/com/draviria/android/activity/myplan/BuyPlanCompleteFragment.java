/*
 * Shows the basket for one product plan and sends two requests to DraviriaAPIService: voucher
 * verification and the purchase itself. The plan, terms markup, verified voucher code, running
 * total and payment-disable flag are kept in fields. onSaveInstanceState writes these fields, and
 * onCreateView reads them back when no plan was set. onCreateView fills the summary, wires both
 * buttons and picks which payment area to show from the client type, balance and total. The
 * handleStatusFinished override passes only results the superclass leaves unhandled to the
 * BUY_PLAN and BUY_PLAN_VOUCHER_VERIFY handlers; the voucher handler updates the total and records
 * the code the purchase will send.
 */
package au.com.draviria.android.activity.myplan;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import au.com.draviria.android.R;
import au.com.draviria.android.activity.AbstractFragment;
import au.com.draviria.android.activity.view.PaymentViewHolder;
import au.com.draviria.android.model.Client;
import au.com.draviria.android.model.ProductPlan;
import au.com.draviria.android.schema.APIResponse;
import au.com.draviria.android.service.DraviriaAPIService;
import au.com.draviria.android.service.DraviriaService;
import au.com.draviria.android.service.TrackingService;
import au.com.draviria.android.service.enums.APICommandEnum;
import au.com.draviria.android.service.enums.IntentEnum;
import au.com.draviria.android.service.enums.NotificationEnum;
import au.com.draviria.android.util.Utility;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

public class BuyPlanCompleteFragment extends AbstractFragment {
	private ProductPlan productPlan;
	private String tandcURL;
	/**
	 * Set only after a successful verification or restored from saved state; until then BUY_PLAN
	 * is sent with a null voucher.
	 */
	private String voucherCode;
	/**
	 * Amount the balance is checked against: the plan price at first, then the voucher-adjusted
	 * figure.
	 */
	private BigDecimal totalAmnt;
	/**
	 * Becomes true once a voucher without a numeric amount is accepted; it suppresses every
	 * payment area when the view is built.
	 */
	private boolean disablePaymentView = false;

    private ViewHolder viewHolder;

    @Override
	public String getHeaderName(){
		return "Shopping Basket";
	}

	/**
	 * Keys written here must match the ones read back in onCreateView.
	 */
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putSerializable("productPlan", this.productPlan);
		outState.putString("tandcURL", this.tandcURL);
		outState.putString("voucherCode", this.voucherCode);
		outState.putSerializable("totalAmnt", this.totalAmnt);
		outState.putBoolean("disablePaymentView", this.disablePaymentView);
	}

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

    	// Restores only when no plan was set through setProductPlan. productPlan must be non-null
    	// past this point because it is read without a check below.
    	if(productPlan == null && savedInstanceState != null) {
			setProductPlan((ProductPlan) savedInstanceState.get("productPlan"));
			setTandcURL(savedInstanceState.getString("tandcURL"));
			setVoucherCode(savedInstanceState.getString("voucherCode"));
			setTotalAmnt((BigDecimal) savedInstanceState.getSerializable("totalAmnt"));
			setDisablePaymentView(savedInstanceState.getBoolean("disablePaymentView"));
		}

		View view = super.onCreateView(inflater, container, savedInstanceState);

		viewHolder = new ViewHolder();
		viewHolder.setupViews(view);
		viewHolder.planLbl.setText(productPlan.getName());
		viewHolder.priceLbl.setText("$" + productPlan.getPrice());
		viewHolder.expiryRenewalLbl.setText(productPlan.getPeriod() + " days");
		// A restored total keeps the voucher that was applied to it.
		if (totalAmnt == null) {
			totalAmnt = new BigDecimal(productPlan.getPrice());
		}

		if(productPlan.isAutoRenewal()) {
			viewHolder.expiryRenewalNameLbl.setText("Renewal:");
		} else {
			viewHolder.expiryRenewalNameLbl.setText("Expiry:");
		}

		// The subtotal, voucher and total rows stay hidden until a voucher is verified.
		viewHolder.totalView.setVisibility(View.GONE);
		viewHolder.voucherView.setVisibility(View.GONE);
		viewHolder.subTotalView.setVisibility(View.GONE);

		viewHolder.redeemVoucherBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v){
				
				String voucher = viewHolder.voucherCodeTxt.getText().toString();
				Client client = DraviriaService.getInstance().getClient();
				
				Intent intent = new Intent(getActivity(), DraviriaAPIService.class);
				intent.putExtra(IntentEnum.RECEIVER.name(), mReceiver);
				intent.putExtra(IntentEnum.COMMAND.name(), APICommandEnum.BUY_PLAN_VOUCHER_VERIFY);
				intent.putExtra(IntentEnum.VOUCHER.name(), voucher);
				intent.putExtra(IntentEnum.PHONE.name(), client.getCurrentPhone());
				intent.putExtra(IntentEnum.CLIENT_ID.name(), client.getClientId());
				// The verification request also carries the plan's unlimited flag as
				// UNLIMITED_ONLY.
				intent.putExtra(IntentEnum.UNLIMITED_ONLY.name(), productPlan.isUnlimited());
				
				getActivity().startService(intent);
			}
		});

    	viewHolder.completeBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v){

				Client client = DraviriaService.getInstance().getClient();
				
				Intent intent = new Intent(getActivity(), DraviriaAPIService.class);
				intent.putExtra(IntentEnum.RECEIVER.name(), mReceiver);
				intent.putExtra(IntentEnum.COMMAND.name(), APICommandEnum.BUY_PLAN);
				// voucherCode is null unless a verification succeeded, so a code that was typed
				// but not verified is not sent.
				intent.putExtra(IntentEnum.VOUCHER.name(), voucherCode);
				intent.putExtra(IntentEnum.PHONE.name(), client.getCurrentPhone());
				intent.putExtra(IntentEnum.PRODUCT_PLAN.name(), productPlan);
				intent.putExtra(IntentEnum.CLIENT_ID.name(), client.getClientId());
				
				getActivity().startService(intent);
				
			}
		});

    	// tandcURL is passed to the WebView as page data, not as a location, so it must hold the
    	// markup itself.
    	if(tandcURL != null) {
    		viewHolder.termsWebView.setVisibility(View.VISIBLE);
    		viewHolder.termsWebView.getSettings().setJavaScriptEnabled(false);
	        viewHolder.termsWebView.setBackgroundColor(0x00000000);
	        viewHolder.termsWebView.setWebViewClient(new WebViewClient(){
	        	// Links open through an ACTION_VIEW intent; returning true keeps the WebView from
	        	// navigating.
	        	public boolean shouldOverrideUrlLoading(WebView view, String url){
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(browserIntent);
					return true;
				}
	        });
	        viewHolder.termsWebView.loadDataWithBaseURL(null, tandcURL, null, "UTF-8", null);
    	} else {
    		viewHolder.termsWebView.setVisibility(View.GONE);
    	}

		Client client = DraviriaService.getInstance().getClient();
		if(client.isPostPaid()){
			viewHolder.postPaidPaymentLbl.setVisibility(View.GONE);
		}
		// The card payment area starts hidden and is shown only for a prepaid client whose balance
		// falls short of the total.
		viewHolder.paymentLayout.setVisibility(View.GONE);

		if(!disablePaymentView) {
			if (client.isPostPaid()) {
				viewHolder.postPaidPaymentLbl.setVisibility(View.VISIBLE);

			} else {
				viewHolder.postPaidPaymentLbl.setVisibility(View.GONE);

				BigDecimal balanceAmnt = new BigDecimal(client.getCurrentPhone().getBalance().getBalance());
				// A balance that covers the total hides card payment. With a total of 20, a
				// balance of 25 shows the covered view, while a balance of 15 sets up the payment
				// form.
				if (balanceAmnt.compareTo(totalAmnt) >= 0) {
					viewHolder.paymentLayout.setVisibility(View.GONE);
					viewHolder.balanceCoveredView.setVisibility(View.VISIBLE);
					viewHolder.balanceCoveredFromLbl.setText("Balance ($" + client.getCurrentPhone().getBalance().getBalance() + ")");
				} else {

					viewHolder.paymentLayout.setVisibility(View.VISIBLE);
					viewHolder.setupPaymentView(client);
				}

			}

		}

		// Voucher entry is offered only for unlimited plans bought by prepaid clients.
		if (productPlan.isUnlimited() && !client.isPostPaid())
			viewHolder.voucherCodeView.setVisibility(View.VISIBLE);
		else
			viewHolder.voucherCodeView.setVisibility(View.GONE);

    	return view;
	}

	public void setProductPlan(ProductPlan productPlan) {
		this.productPlan = productPlan;
	}

	private void setVoucherCode(String voucherCode){
		this.voucherCode = voucherCode;
	}

	public void setTandcURL(String tandcURL) {
		this.tandcURL = tandcURL;
	}

	private void setTotalAmnt(BigDecimal totalAmnt) {
		this.totalAmnt = totalAmnt;
	}

	private void setDisablePaymentView(boolean disablePaymentView) {
		this.disablePaymentView = disablePaymentView;
	}

	public int getViewFragmentId(){
    	return R.layout.buyplancomplete_fragment;
    }

    @Override
	protected boolean handleStatusFinished(APICommandEnum command, Bundle resultData){
		boolean handled = super.handleStatusFinished(command, resultData);

		if(!handled) {
			handled = true;
			switch (command) {
			case BUY_PLAN:
				handleBuyPlan(command, resultData);
				break;
			case BUY_PLAN_VOUCHER_VERIFY:
				handleBuyPlanVoucherVerify(command, resultData);
				break;
			default:
				handled =  false;

			}
		}

		return handled;
	}


	private void handleBuyPlan(APICommandEnum command, Bundle resultData) {
		APIResponse ar = (APIResponse) resultData.getSerializable("apiResponse");
		this.dismissProgressDialog();

		if(ar.isSuccessful()) {
			TrackingService.logBuyPlanSuccessful(productPlan);
			viewHolder.voucherCodeTxt.setText("");

			// Confirming the dialog broadcasts the home refresh action and does not change this
			// screen.
			showAlertDialog(ar.getSubject(), ar.getMessage(), false, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//This will refresh the Home page
					Intent i = new Intent(NotificationEnum.SHOW_HOME_TAB_REFRESH_MODEL.toString());
					getActivity().sendBroadcast(i);
				}
			});
		} else {
			showAlertDialog(ar.getSubject(), ar.getMessage());
		}
	}

	private void handleBuyPlanVoucherVerify(APICommandEnum command, Bundle resultData){
		APIResponse ar = (APIResponse) resultData.getSerializable("apiResponse");
		this.dismissProgressDialog();

		if(ar.isSuccessful()) {
			// Locking the field and button allows one voucher per built view.
			viewHolder.voucherCodeTxt.setEnabled(false);
			viewHolder.redeemVoucherBtn.setEnabled(false);

			viewHolder.totalView.setVisibility(View.VISIBLE);
			viewHolder.voucherView.setVisibility(View.VISIBLE);
			viewHolder.subTotalView.setVisibility(View.VISIBLE);
			viewHolder.subTotalLbl.setText("$" + productPlan.getPrice());

			// A numeric amount is subtracted from the price; anything else is shown as text and
			// treated as covering the whole plan.
			if(Utility.isNumeric(ar.getVoucherAmount()))  {
				viewHolder.voucherLbl.setText("$" + ar.getVoucherAmount());
				BigDecimal voucherAmnt = new BigDecimal(ar.getVoucherAmount());
				BigDecimal subTotalAmnt = new BigDecimal(productPlan.getPrice());

				// When the voucher exceeds the price, the surplus becomes a credit: price 30 with
				// voucher 50 gives Total Credit 20.00, while voucher 10 gives a total of 20.00.
				// Either way totalAmnt holds a non-negative figure.
				if(voucherAmnt.compareTo(subTotalAmnt) > 0) {
					viewHolder.totalNameLbl.setText("Total Credit:");
					totalAmnt = voucherAmnt.subtract(subTotalAmnt);
				} else {
					totalAmnt = subTotalAmnt.subtract(voucherAmnt);
				}

				// Formatted as Australian currency, whereas the subtotal and voucher labels use
				// plain "$" concatenation.
				NumberFormat nf =  NumberFormat.getCurrencyInstance(new Locale("en", "AU"));
				viewHolder.totalLbl.setText(nf.format(totalAmnt.doubleValue()));
			} else {
				// Stored in the field so the payment area stays hidden when the view is rebuilt
				// from saved state.
				disablePaymentView = true;
				viewHolder.totalLbl.setText("$0.00");
				viewHolder.voucherLbl.setText(ar.getVoucherAmount());
				viewHolder.paymentLayout.setVisibility(View.GONE); // voucher code cover the whole amount of the product plan
			}

			// Read from the now-disabled field, so the purchase sends exactly the verified code.
			voucherCode = viewHolder.voucherCodeTxt.getText().toString();
			viewHolder.scrollView.fullScroll(View.FOCUS_UP);
		} else {
			showAlertDialog(ar.getSubject(), ar.getMessage());
		}
	}


	/**
	 * Adds this screen's labels, rows, terms view and voucher controls to the payment views that
	 * PaymentViewHolder binds.
	 */
	class ViewHolder extends PaymentViewHolder {
		private ScrollView scrollView;
		private Button completeBtn;
		private TextView priceLbl;
		private TextView planLbl;
		private TextView expiryRenewalLbl;
		private TextView expiryRenewalNameLbl;
		private View subTotalView;
		private View voucherView;
		private TextView subTotalLbl;
		private TextView voucherLbl;
		private TextView totalLbl;
		private View totalView;
		private TextView totalNameLbl;
		private View balanceCoveredView;
		private TextView balanceCoveredFromLbl;
		private WebView termsWebView;
		private TextView postPaidPaymentLbl;
		private View voucherCodeView;
		private EditText voucherCodeTxt;
		private Button redeemVoucherBtn;

		/**
		 * Calls the parent first so its payment views are bound before this class's own lookups.
		 */
		public void setupViews(View view) {
			super.setupViews(view);

			this.scrollView = (ScrollView) view.findViewById(R.id.scrollView);
			this.completeBtn = (Button) view.findViewById(R.id.completeBtn);
			this.priceLbl = (TextView) view.findViewById(R.id.priceLbl);
			this.planLbl = (TextView) view.findViewById(R.id.planLbl);
			this.expiryRenewalLbl = (TextView) view.findViewById(R.id.expiryRenewalLbl);
			this.expiryRenewalNameLbl = (TextView) view.findViewById(R.id.expiryRenewalNameLbl);
			this.subTotalView = view.findViewById(R.id.subTotalView);
			this.voucherView = view.findViewById(R.id.voucherView);
			this.totalView = view.findViewById(R.id.totalView);
			this.subTotalLbl = (TextView) view.findViewById(R.id.subTotalLbl);
			this.voucherLbl = (TextView) view.findViewById(R.id.voucherLbl);
			this.totalLbl = (TextView) view.findViewById(R.id.totalLbl);
			this.totalNameLbl = (TextView) view.findViewById(R.id.totalNameLbl);
			this.termsWebView = (WebView) view.findViewById(R.id.termsWebView);
			this.postPaidPaymentLbl =  (TextView) view.findViewById(R.id.postPaidPaymentLbl);

			//Vouchers
			this.voucherCodeView = view.findViewById(R.id.voucherCodeView);
			this.voucherCodeTxt = (EditText) view.findViewById(R.id.voucherCodeTxt);
			this.redeemVoucherBtn = (Button) view.findViewById(R.id.redeemVoucherBtn);

			// covered by balance
			this.balanceCoveredView = view.findViewById(R.id.balanceCoveredView);
			this.balanceCoveredFromLbl = (TextView) view.findViewById(R.id.balanceCoveredFromLbl);


		}
	}
}
