/*
 * Draws the home dashboard for the client's current phone: its number, plan, optional name label,
 * balance, data usage and data-pack renewal or expiry text. Everything is read from the client
 * cached in DraviriaService. refreshModel asks DraviriaAPIService to reload that model.
 * refreshViewFromModel repaints from it. When the phone's balance is not loaded yet, it asks the
 * host HomeTabFragmentActivity to fetch it and passes mReceiver, so the reply is routed back to
 * this fragment. A null client leads to a soft logout instead of drawing.
 */
package au.com.draviria.android.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import au.com.draviria.android.R;
import au.com.draviria.android.activity.AbstractFragment;
import au.com.draviria.android.activity.AbstractFragmentActivity;
import au.com.draviria.android.model.Client;
import au.com.draviria.android.service.DraviriaAPIService;
import au.com.draviria.android.service.DraviriaService;
import au.com.draviria.android.service.enums.APICommandEnum;
import au.com.draviria.android.service.enums.IntentEnum;

import org.springframework.util.StringUtils;

public class HomeFragment extends AbstractFragment {

	private static final String TAG = "HomeFragment";

	/**
	 * Filled in onCreateView; every label write in refreshViewFromModel depends on it.
	 */
	private ViewHolder viewHolder;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		viewHolder = new ViewHolder();
		viewHolder.setupViews(view);
		return view;
	}

	/**
	 * Asks DraviriaAPIService to reload the whole model. The result comes back through mReceiver.
	 */
	public void refreshModel() {
		Intent intent = new Intent(getActivity(), DraviriaAPIService.class);
		intent.putExtra(IntentEnum.RECEIVER.name(), mReceiver);
		intent.putExtra(IntentEnum.COMMAND.name(), APICommandEnum.REFRESH_MODEL);
		getActivity().startService(intent);
	}

	@Override
	public void refreshViewFromModel() {
		Client client = DraviriaService.getInstance().getClient();

		// The flags start as true, so a null client leaves all three true. They only feed the
		// debug log below.
		boolean clientNull = true;
		boolean clientCurrentPhoneNull = true;
		boolean clientCurrentPhoneGetPhoneNumberNull = true;

		if (client != null) {
			clientNull = false;
			if (client.getCurrentPhone() != null) {
				clientCurrentPhoneNull = false;

				if (client.getCurrentPhone().getPhoneNumber() != null) {
					clientCurrentPhoneGetPhoneNumberNull = false;
				}
			}
		}

		Log.d(TAG, "refreshViewFromModel client is null? " + clientNull
				+ " refreshViewFromModel client.getCurrentPhone() is null? "
				+ clientCurrentPhoneNull
				+ " refreshViewFromModel client.getCurrentPhone().getPhoneNumber() is null? "
				+ clientCurrentPhoneGetPhoneNumberNull);

		// The cast requires the host activity to be an AbstractFragmentActivity. Nothing below
		// runs in this branch, including super.refreshViewFromModel.
		if (client == null) {
			Log.d(TAG, "Soft logging out due to null client");
			((AbstractFragmentActivity) this.getActivity()).softLogout();
		} else {
			// From here on, getCurrentPhone() and getProductPlan() are dereferenced without
			// checks, so they must be non-null whenever the client is.
			viewHolder.phoneLbl.setText(client.getCurrentPhone()
					.getPhoneNumber());
			viewHolder.planLbl.setText(client.getCurrentPhone()
					.getProductPlan().getName());
			// hasLength is false for both null and "". Either one hides the label with GONE, so it
			// takes no space in the layout.
			if (StringUtils.hasLength(client.getCurrentPhone().getNameLabel())) {
				viewHolder.phoneLabelLbl.setText(client.getCurrentPhone()
						.getNameLabel());
				viewHolder.phoneLabelLbl.setVisibility(View.VISIBLE);
			} else {
				viewHolder.phoneLabelLbl.setText("");
				viewHolder.phoneLabelLbl.setVisibility(View.GONE);
			}

			// Reset to visible on each refresh so that a GONE left by an earlier pass does not
			// stick.
			viewHolder.dataView.setVisibility(View.VISIBLE);
			// The data area is hidden only when the plan includes no data and there is no data
			// pack. A plan with 0 included data but with a pack falls through to the branches
			// below and stays visible.
			if (client.getCurrentPhone().getProductPlan().getDataIncluded() == 0
					&& client.getCurrentPhone().getDataProductPlan() == null) {
				viewHolder.dataView.setVisibility(View.GONE);
				viewHolder.renewsExpiresLbl.setText("");
				viewHolder.renewsExpiresLbl.setVisibility(View.GONE);
			} else if (client.getCurrentPhone().getDataProductPlan() != null
					&& client.getCurrentPhone().getDataProductPlan()
							.isShowDataExpirationRenewal()
					&& client.getCurrentPhone().getDataProductPlan()
							.getRenewExpiryDate() != null) {
				// Reached only when a pack exists, has its show flag set and has a date.
				// isAutoRenewal chooses between the "renews" and "expires" wording for the same
				// date.
				String dataRenLbl;
				if (client.getCurrentPhone().getDataProductPlan()
						.isAutoRenewal()) {
					dataRenLbl = "Your data pack renews on "
							+ DraviriaService.formatDate(client.getCurrentPhone()
									.getDataProductPlan().getRenewExpiryDate());
				} else {
					dataRenLbl = "Your data pack expires on "
							+ DraviriaService.formatDate(client.getCurrentPhone()
									.getDataProductPlan().getRenewExpiryDate());
				}

				viewHolder.renewsExpiresLbl.setText(dataRenLbl);
				viewHolder.renewsExpiresLbl.setVisibility(View.VISIBLE);
			} else {
				// Covers a pack without the flag or date, and the case of no pack on a plan that
				// has data; the line is hidden.
				viewHolder.renewsExpiresLbl.setText("");
				viewHolder.renewsExpiresLbl.setVisibility(View.GONE);
			}

			// With no balance yet, a fetch is requested and the balance, data and expiry labels
			// keep their previous contents on this pass. The cast requires the host to be a
			// HomeTabFragmentActivity.
			if (client.getCurrentPhone().getBalance() == null) {
				((HomeTabFragmentActivity) getActivity()).refreshBalance(
						client.getCurrentPhone(), mReceiver);
			} else {
				Log.d(TAG, client.getCurrentPhone().getBalance().getBalance());
				// The balance string is shown as it is with a "$" prefix; for example "12.50"
				// becomes "$12.50".
				viewHolder.currentBalanceLbl.setText("$"
						+ client.getCurrentPhone().getBalance().getBalance());

				// Total data is the plan's allowance plus the pack's. For example, a 500 plan and
				// a 1000 pack give 1500, so with 320 remaining the label reads "320MB / 1500MB"
				// and the bar shows 320 out of 1500.
				int dataIncluded = client.getCurrentPhone().getProductPlan()
						.getDataIncluded();
				if (client.getCurrentPhone().getDataProductPlan() != null) {
					dataIncluded += client.getCurrentPhone()
							.getDataProductPlan().getDataIncluded();
				}

				// When the total is 0, the data label and progress bar keep their previous values.
				if (dataIncluded > 0) {
					viewHolder.dataLbl.setText(client.getCurrentPhone()
							.getBalance().getRemainingData()
							+ "MB / " + dataIncluded + "MB");
					viewHolder.progressBar.setMax(dataIncluded);
					viewHolder.progressBar.setProgress(client
							.getCurrentPhone().getBalance().getRemainingData());
				}

				// INVISIBLE hides the expiry but keeps its space, while the prepaid case without a
				// date below uses GONE.
				if (client.isPostPaid()) {
					viewHolder.balanceExpiresLbl.setVisibility(View.INVISIBLE);
				} else {
					if (client.getCurrentPhone().getBalance().getExpiryDate() != null) {
						viewHolder.balanceExpiresLbl
								.setText("("
										+ "Expires "
										+ DraviriaService.formatDate(client
												.getCurrentPhone()
												.getBalance().getExpiryDate())
										+ ")");
						viewHolder.balanceExpiresLbl.setVisibility(View.VISIBLE);
					} else {
						viewHolder.balanceExpiresLbl.setText("");
						viewHolder.balanceExpiresLbl.setVisibility(View.GONE);
					}
				}

			}
			// Runs only for a non-null client, and only after the labels have been set.
			super.refreshViewFromModel();
		}
	}

	@Override
	public String getHeaderName() {
		return null;
	}

	@Override
	public int getViewFragmentId() {
		return R.layout.home_fragment;
	}

	/**
	 * dataView is held as a plain View because only its visibility changes.
	 */
	class ViewHolder {
		private ProgressBar progressBar;
		private TextView phoneLbl;
		private TextView planLbl;
		private TextView phoneLabelLbl;
		private TextView currentBalanceLbl;
		private TextView dataLbl;
		private TextView renewsExpiresLbl;
		private TextView balanceExpiresLbl;
		private View dataView;

		public void setupViews(View view) {
			progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
			phoneLbl = (TextView) view.findViewById(R.id.phoneLbl);
			planLbl = (TextView) view.findViewById(R.id.planLbl);
			phoneLabelLbl = (TextView) view.findViewById(R.id.phoneLabelLbl);
			currentBalanceLbl = (TextView) view
					.findViewById(R.id.currentBalanceLbl);
			dataLbl = (TextView) view.findViewById(R.id.dataLbl);
			renewsExpiresLbl = (TextView) view
					.findViewById(R.id.renewsExpiresLbl);
			balanceExpiresLbl = (TextView) view
					.findViewById(R.id.balanceExpiresLbl);
			dataView = view.findViewById(R.id.dataViewLayout);
		}
	}
}
