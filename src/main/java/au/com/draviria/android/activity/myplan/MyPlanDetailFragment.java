/*
 * Fills the plan detail layout for one ProductPlan. It chooses between a web-view rate card and
 * data and balance figures, then sets the price labels and the cancel/re-activate and downgrade
 * buttons from the plan's flags. The plan must be given through setProductPlan before onCreateView
 * runs, or restored from the saved-state bundle under the "productPlan" key that
 * onSaveInstanceState writes. Each button and the downgrade list start DraviriaAPIService with
 * this fragment's mReceiver. Replies for DOWNGRADE_PLAN, REACTIVATE_PLAN and CANCEL_PLAN then
 * reach handleStatusFinished, which passes them to genericHandle to close the progress dialog and
 * show the response.
 */
package au.com.draviria.android.activity.myplan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import au.com.draviria.android.R;
import au.com.draviria.android.activity.AbstractFragment;
import au.com.draviria.android.model.Balance;
import au.com.draviria.android.model.Client;
import au.com.draviria.android.model.Phone;
import au.com.draviria.android.model.ProductPlan;
import au.com.draviria.android.schema.APIResponse;
import au.com.draviria.android.service.DraviriaAPIService;
import au.com.draviria.android.service.DraviriaService;
import au.com.draviria.android.service.enums.APICommandEnum;
import au.com.draviria.android.service.enums.IntentEnum;
import au.com.draviria.android.service.enums.NotificationEnum;

import java.util.ArrayList;
import java.util.List;

import org.springframework.util.StringUtils;

/**
 * Shows one plan. A plan with no data included shows its rate card page in a web view; any other
 * plan shows data usage and balance figures. Cancel, re-activate and downgrade actions start
 * DraviriaAPIService, and their results come back through handleStatusFinished.
 */
public class MyPlanDetailFragment extends AbstractFragment {

	/**
	 * The plan on display; getHeaderName and onCreateView read it directly, so it must be non-null
	 * by the time the view is built.
	 */
	private ProductPlan productPlan;
	private ViewHolder viewHolder;

	@Override
	public String getHeaderName() {
		return productPlan.getName();
	}

	@Override
	public int getViewFragmentId() {
		return R.layout.myplan_detail_fragment;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored as a Serializable under the same key that onCreateView reads back when the
		// fragment is recreated without a setProductPlan call.
		outState.putSerializable("productPlan", productPlan);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A plan already given through the setter takes priority; the saved copy is only used when
		// the field is still null.
		if ( productPlan == null && savedInstanceState != null ) { // The plan might not have been set, initialise from saved instance
			setProductPlan((ProductPlan) savedInstanceState.get("productPlan"));
		}
		
		// The root view returned here is the one setupViews searches for the child ids.
		View view = super.onCreateView(inflater, container, savedInstanceState);

		viewHolder = new ViewHolder();
		viewHolder.setupViews(view);

		registerForSwipeDetection(viewHolder.webView);
		
		Phone currentPhone = DraviriaService.getInstance().getClient().getCurrentPhone();

		// A plan with zero data included gets the rate card page instead of usage figures;
		// getDataIncluded must be non-null, since it is compared and later used with toString.
		if ( productPlan.getDataIncluded() == 0 ) { // No data included, show the rate card
			viewHolder.dataLayout.setVisibility(View.GONE);
			viewHolder.balanceLayout.setVisibility(View.GONE);
			viewHolder.webView.setVisibility(View.VISIBLE);
			viewHolder.webView.getSettings().setJavaScriptEnabled(false);
	        viewHolder.webView.setBackgroundColor(Color.TRANSPARENT);
			// The dialog id 123 must match the id dismissed in onPageFinished below.
			getActivity().showDialog(123);
			viewHolder.webView.setWebViewClient(new WebViewClient() {
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// The page can finish loading after the fragment has left its activity, so a
					// null activity skips the dismiss. Any exception from dismissDialog, such as
					// IllegalArgumentException when no dialog with that id is showing, is ignored.
					if ( getActivity() != null ) {
						try {
							getActivity().dismissDialog(123);
						} catch(IllegalArgumentException iae) {
						} catch(Exception e) {
						}
					}
				}
			});
			viewHolder.webView.loadUrl(productPlan.getRateCardURL());
		} else { // Normal plan
			viewHolder.renewalPriceLbl.setText("$" + productPlan.getPrice());
			if ( productPlan.getRenewExpiryDate() != null ) {
				viewHolder.renewalDateLbl.setText(DraviriaService.formatDate(productPlan.getRenewExpiryDate()));
			} else {
				// Only the date value is hidden; its name label keeps the text from the layout or
				// the one set below.
				viewHolder.renewalDateLbl.setVisibility(View.GONE);
			}
			viewHolder.dataLayout.setVisibility(View.VISIBLE);
			viewHolder.balanceLayout.setVisibility(View.VISIBLE);
			viewHolder.webView.setVisibility(View.GONE);
			if ( !productPlan.isAutoRenewal() ) {
				// Non-renewing plans label the date as an expiry; renewing plans keep the layout's
				// own label text.
				viewHolder.renewalDateNameLbl.setText("Expiry:");
			}
			Balance balance = currentPhone.getBalance();
			viewHolder.includedLbl.setText(productPlan.getDataIncluded().toString());
			// Used amount is included minus remaining, floored at zero. Included 1000 and
			// remaining 300 shows "700"; remaining 1200 gives -200, so "0" is shown instead.
			if ( (productPlan.getDataIncluded() - balance.getRemainingData())  > 0 ) {
				viewHolder.usedLbl.setText(String.valueOf(productPlan.getDataIncluded() - balance.getRemainingData()));
			} else {
				viewHolder.usedLbl.setText("0");
			}
			viewHolder.remainingLbl.setText(balance.getRemainingData().toString());
			if ( productPlan.isShowBalance() ) {
				viewHolder.balanceLbl.setVisibility(View.VISIBLE);
				viewHolder.balanceNameLbl.setVisibility(View.VISIBLE);
				viewHolder.balanceLbl.setText("$" + balance.getBalance());
			} else {
				viewHolder.balanceLbl.setVisibility(View.GONE);
				viewHolder.balanceNameLbl.setVisibility(View.GONE);
			}
			// Paid renewals appear only for a non-empty string; INVISIBLE keeps their space in the
			// layout, unlike the GONE used for the balance labels.
			if ( StringUtils.hasLength(currentPhone.getPaidRenewals()) ) {
				viewHolder.paidRenewalsLbl.setVisibility(View.VISIBLE);
				viewHolder.paidRenewalsNameLbl.setVisibility(View.VISIBLE);
				viewHolder.paidRenewalsLbl.setText("$" + currentPhone.getPaidRenewals());
			} else {
				viewHolder.paidRenewalsLbl.setVisibility(View.INVISIBLE);
				viewHolder.paidRenewalsNameLbl.setVisibility(View.INVISIBLE);
			}
		}
		
		// Runs for both branches, so the price name label is set even when the rate card is shown.
		if ( productPlan.isAutoRenewal() ) {
			viewHolder.renewalPriceNameLbl.setText("Renewal Price:");
		} else {
			viewHolder.renewalPriceNameLbl.setText("Price:");
		}

		// A pending downgrade replaces the price set above with the downgrade plan's price, in
		// both display modes.
		if ( productPlan.getPendingDowngrade() != null ) {
			viewHolder.renewalPriceLbl.setText("$" + productPlan.getPendingDowngrade().getPrice());
			viewHolder.pendingDowngradeLbl.setVisibility(View.VISIBLE);
			viewHolder.pendingDowngradeLbl.setText("Pending downgrade " + productPlan.getDowngradeName() + " to " + productPlan.getPendingDowngrade().getDowngradeName());
		} else {
			viewHolder.pendingDowngradeLbl.setVisibility(View.GONE);
		}
		
		// Button text ends in "Data" unless the plan is unlimited, where the plan name is used,
		// giving for example "Cancel Data" or "Downgrade " followed by the name.
		String btnSuffix = "Data";
		if ( productPlan.isUnlimited() ) {
			btnSuffix = productPlan.getName();
		}
		
		// Auto-renewing plans get a cancel action and other plans a re-activate action; the two
		// listeners differ only in the command sent.
		if ( productPlan.isCanCancelReactivate() ) {
			viewHolder.cancelDataBtn.setVisibility(View.VISIBLE);
			if ( productPlan.isAutoRenewal() ) {
				viewHolder.cancelDataBtn.setText("Cancel " + btnSuffix);
				viewHolder.cancelDataBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Client client = DraviriaService.getInstance().getClient();
						// The phone is read from the client when the button is clicked, not when
						// the view was built; the receiver extra routes the reply to
						// handleStatusFinished.
						Intent intent = new Intent(getActivity(), DraviriaAPIService.class);
						intent.putExtra(IntentEnum.RECEIVER.name(), mReceiver);
						intent.putExtra(IntentEnum.COMMAND.name(), APICommandEnum.CANCEL_PLAN);
						intent.putExtra(IntentEnum.PHONE.name(), client.getCurrentPhone());
						intent.putExtra(IntentEnum.PRODUCT_PLAN.name(), productPlan);
						getActivity().startService(intent);
					}
				});
			} else {
				viewHolder.cancelDataBtn.setText("Re-activate " + btnSuffix);
				viewHolder.cancelDataBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Client client = DraviriaService.getInstance().getClient();
						Intent intent = new Intent(getActivity(), DraviriaAPIService.class);
						intent.putExtra(IntentEnum.RECEIVER.name(), mReceiver);
						intent.putExtra(IntentEnum.COMMAND.name(), APICommandEnum.REACTIVATE_PLAN);
						intent.putExtra(IntentEnum.PHONE.name(), client.getCurrentPhone());
						intent.putExtra(IntentEnum.PRODUCT_PLAN.name(), productPlan);
						getActivity().startService(intent);
					}
				});
			}
		} else {
			viewHolder.cancelDataBtn.setVisibility(View.GONE);
		}

		// Downgrading is offered only when allowed and none is pending, so at most one downgrade
		// is requested at a time.
		if ( productPlan.isCanDowngrade() && productPlan.getPendingDowngrade() == null ) {
			viewHolder.downgradeDataBtn.setVisibility(View.VISIBLE);
			viewHolder.downgradeDataBtn.setText("Downgrade " + btnSuffix);
			viewHolder.downgradeDataBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showDowngradeChoiceDialog();
				}
			});
		} else {
			viewHolder.downgradeDataBtn.setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	protected boolean handleStatusFinished(APICommandEnum command, Bundle resultData) {
		// The base class gets the first chance; when it reports the command handled, this method
		// returns true without touching the plan commands.
		boolean handled = super.handleStatusFinished(command, resultData);
		if ( !handled ) {
			switch ( command ) {
				case DOWNGRADE_PLAN:
				case REACTIVATE_PLAN:
					genericHandle(resultData);
					break;
				case CANCEL_PLAN:
					genericHandle(resultData);
					break;
				// Commands this fragment did not start are reported as unhandled.
				default:
					return false;
			}
		}
		return true;
	}

	private void genericHandle(Bundle resultData) {
		// Expects the service result under "apiResponse" as an APIResponse.
		APIResponse ar = (APIResponse) resultData.getSerializable("apiResponse");
		dismissProgressDialog();
		// The progress dialog is always closed, but an alert appears only when both subject and
		// message are non-empty.
		if ( StringUtils.hasLength(ar.getSubject()) && StringUtils.hasLength(ar.getMessage()) ) {
			if ( ar.isSuccessful() ) {
				showAlertDialog(ar.getSubject(), ar.getMessage(), false, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// After a successful response is acknowledged, a
						// SHOW_HOME_TAB_REFRESH_MODEL broadcast is sent.
						Intent i = new Intent(NotificationEnum.SHOW_HOME_TAB_REFRESH_MODEL.toString());
						getActivity().sendBroadcast(i);
					}
				});
			} else {
				showAlertDialog(ar.getSubject(), ar.getMessage());
			}
		}
	}

	/**
	 * Call before the fragment's view is created; a saved-state plan is used only if this was
	 * never called.
	 */
	public void setProductPlan(ProductPlan productPlan) {
		this.productPlan = productPlan;
	}

	/**
	 * Lists the plan's downgrade options as "name - $price (period days)", for example "Lite - $10
	 * (30 days)". The tapped index is looked up in getDowngradePlans again, which works because
	 * the labels were built in that list's order.
	 */
	private void showDowngradeChoiceDialog() {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
		mBuilder.setIcon(android.R.drawable.ic_menu_more)
			.setTitle("Choose");

		List<String> downgradePlans = new ArrayList<String>();
		for ( ProductPlan plan : productPlan.getDowngradePlans() ) {
			downgradePlans.add(plan.getName() + " - $" + plan.getPrice() + " (" + plan.getPeriod() + " days)");
		}
		mBuilder.setItems(downgradePlans.toArray(new String[] {}), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ProductPlan downgradePlan = productPlan.getDowngradePlans().get(which);
				Client client = DraviriaService.getInstance().getClient();
				Intent intent = new Intent(getActivity(), DraviriaAPIService.class);
				intent.putExtra(IntentEnum.RECEIVER.name(), mReceiver);
				intent.putExtra(IntentEnum.COMMAND.name(), APICommandEnum.DOWNGRADE_PLAN);
				intent.putExtra(IntentEnum.PHONE.name(), client.getCurrentPhone());
				// Unlike cancel and re-activate, the chosen downgrade plan is sent, not the plan
				// being shown.
				intent.putExtra(IntentEnum.PRODUCT_PLAN.name(), downgradePlan);
				getActivity().startService(intent);
			}
		});
		// A null listener means Cancel only closes the dialog.
		mBuilder.setNegativeButton("Cancel", null)
			.create()
			.show();
	}
	
	/**
	 * Holds the layout's views, looked up once per onCreateView call so the branches above can set
	 * them without repeated searches.
	 */
	class ViewHolder {
		private TextView renewalPriceLbl;
		private TextView renewalPriceNameLbl;
		private TextView renewalDateLbl;
		private TextView renewalDateNameLbl;

		private View dataLayout;
		private TextView includedLbl;
		private TextView usedLbl;
		private TextView remainingLbl;

		private View balanceLayout;
		private TextView balanceNameLbl;
		private TextView balanceLbl;
		private TextView paidRenewalsNameLbl;
		private TextView paidRenewalsLbl;

		private TextView pendingDowngradeLbl;
		private Button cancelDataBtn;
		private Button downgradeDataBtn;

		private WebView webView;

		/**
		 * Each id must exist in the layout returned by getViewFragmentId; a missing id leaves its
		 * field null.
		 */
		public void setupViews(View view) {
			webView = (WebView) view.findViewById(R.id.webView);
			renewalPriceLbl = (TextView) view.findViewById(R.id.renewalPriceLbl);
			renewalPriceNameLbl = (TextView) view.findViewById(R.id.renewalPriceNameLbl);
			renewalDateLbl = (TextView) view.findViewById(R.id.renewalDateLbl);
			renewalDateNameLbl = (TextView) view.findViewById(R.id.renewalDateNameLbl);
			
			dataLayout = view.findViewById(R.id.dataLayout);
			includedLbl = (TextView) view.findViewById(R.id.includedLbl);
			usedLbl = (TextView) view.findViewById(R.id.usedLbl);
			remainingLbl = (TextView) view.findViewById(R.id.remainingLbl);

			balanceLayout = view.findViewById(R.id.balanceLayout);
			balanceNameLbl = (TextView) view.findViewById(R.id.balanceNameLbl);
			balanceLbl = (TextView) view.findViewById(R.id.balanceLbl);
			paidRenewalsNameLbl = (TextView) view.findViewById(R.id.paidRenewalsNameLbl);
			paidRenewalsLbl = (TextView) view.findViewById(R.id.paidRenewalsLbl);

			pendingDowngradeLbl = (TextView) view.findViewById(R.id.pendingDowngradeLbl);
			cancelDataBtn = (Button) view.findViewById(R.id.cancelDataBtn);
			downgradeDataBtn = (Button) view.findViewById(R.id.downgradeDataBtn);
		}

	}
}
