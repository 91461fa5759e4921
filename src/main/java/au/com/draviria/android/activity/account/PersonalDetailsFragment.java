/*
 * Shows the cached client's name, date of birth, address, day phone and email as read-only labels.
 * onCreateView looks up the labels once into a ViewHolder. refreshViewFromModel then copies the
 * client's fields from DraviriaService into them.
 */
package au.com.draviria.android.activity.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.draviria.android.R;
import au.com.draviria.android.activity.AbstractFragment;
import au.com.draviria.android.model.Client;
import au.com.draviria.android.service.DraviriaService;

/**
 * Read-only screen listing the personal details of the client cached in DraviriaService.
 */
public class PersonalDetailsFragment extends AbstractFragment {

	/**
	 * Set in onCreateView, so refreshViewFromModel must not run before the view exists, or it
	 * dereferences null.
	 */
	private ViewHolder viewHolder;

	@Override
	public String getHeaderName() {
		return "Your Personal Details";
	}

	@Override
	protected int getViewFragmentId() {
		return R.layout.personal_details_fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The labels are looked up inside whatever view the superclass returns, so the layout it
		// builds must contain every id used by setupViews.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		viewHolder = new ViewHolder();
		viewHolder.setupViews(view);
		return view;
	}

	@Override
	public void refreshViewFromModel() {
		super.refreshViewFromModel();
		// The client is read again on each refresh, so the labels always show whatever the service
		// holds at that moment.
		Client client = DraviriaService.getInstance().getClient();
		// First and last names are joined with one space; for example "Ann" and "Lee" give "Ann
		// Lee".
		viewHolder.nameLbl.setText(client.getFirstName() + " "
				+ client.getLastName());
		// Uses the same date formatter as the home screen, so dates look alike on both screens.
		viewHolder.dateOfBirthLbl.setText(DraviriaService.formatDate(client.getDateOfBirth()));
		viewHolder.address1Lbl.setText(client.getAddressLine1());
		viewHolder.address2Lbl.setText(client.getAddressLine2());
		viewHolder.suburbLbl.setText(client.getSuburb());
		viewHolder.stateLbl.setText(client.getState());
		viewHolder.postCodeLbl.setText(client.getPostCode());
		viewHolder.contactPhLbl.setText(client.getDayPhoneNumber());
		viewHolder.emailLbl.setText(client.getEmail());
	}

	/**
	 * Keeps the label references found once in setupViews, so a refresh only sets text and does
	 * not search the view tree again.
	 */
	class ViewHolder {

		private TextView nameLbl;
		private TextView dateOfBirthLbl;
		private TextView address1Lbl;
		private TextView address2Lbl;
		private TextView suburbLbl;
		private TextView stateLbl;
		private TextView postCodeLbl;
		private TextView contactPhLbl;
		private TextView emailLbl;

		public void setupViews(View view) {
			nameLbl = (TextView) view.findViewById(R.id.nameLbl);
			dateOfBirthLbl = (TextView) view.findViewById(R.id.dateOfBirthLbl);
			address1Lbl = (TextView) view.findViewById(R.id.address1Lbl);
			address2Lbl = (TextView) view.findViewById(R.id.address2Lbl);
			suburbLbl = (TextView) view.findViewById(R.id.suburbLbl);
			stateLbl = (TextView) view.findViewById(R.id.stateLbl);
			postCodeLbl = (TextView) view.findViewById(R.id.postCodeLbl);
			contactPhLbl = (TextView) view.findViewById(R.id.contactPhLbl);
			emailLbl = (TextView) view.findViewById(R.id.emailLbl);
		}
	}
}
