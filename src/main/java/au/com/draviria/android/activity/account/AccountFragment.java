/*
 * Builds the account menu as a sectioned list whose layout depends on how many phones the current
 * client has. With one phone there are two sections, account actions and logout. With more, a
 * leading SIM section drawn by AccountAdapter comes first. singleSimMode is recomputed in
 * onCreateView and refreshViewFromModel, and the section lookups in refreshViewFromModel and
 * constructListAdapter index listItems according to it. Taps are dispatched on the row's title
 * text, and the Invoices action starts an API service request whose reply comes back through
 * handleStatusFinished and opens InvoicesFragment.
 */
package au.com.draviria.android.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.draviria.android.R;
import au.com.draviria.android.activity.AbstractFragmentActivity;
import au.com.draviria.android.activity.AbstractListFragment;
import au.com.draviria.android.activity.view.AbstractBaseAdapter;
import au.com.draviria.android.activity.view.SeparatedListAdapter;
import au.com.draviria.android.model.Client;
import au.com.draviria.android.model.Phone;
import au.com.draviria.android.schema.InvoicesResponse;
import au.com.draviria.android.service.DraviriaAPIService;
import au.com.draviria.android.service.DraviriaService;
import au.com.draviria.android.service.enums.APICommandEnum;
import au.com.draviria.android.service.enums.IntentEnum;
import au.com.draviria.android.service.enums.NotificationEnum;

import java.util.ArrayList;
import java.util.List;

public class AccountFragment extends AbstractListFragment {

    /**
     * True when the client has at most one phone; zero phones also counts as single-SIM, since
     * only a count above one switches it off.
     */
    private boolean singleSimMode = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The mode is decided before the base view is built because getSections and
		// constructListAdapter both branch on it.
		Client client= DraviriaService.getInstance().getClient();
		if (client.getPhones().size() > 1){
			singleSimMode = false;
		}else{
			singleSimMode = true;
		}
		
		View view = super.onCreateView(inflater, container, savedInstanceState);
		TextView footerLbl = (TextView) view.findViewById(R.id.footerLbl);
		footerLbl.setVisibility(View.VISIBLE);
		footerLbl.setText("Version: " + DraviriaAPIService.VERSION);
		return view;
		
	}

	@Override
	public void refreshViewFromModel() {
		Client client = DraviriaService.getInstance().getClient();
		if (client.getPhones().size() > 1) {
			singleSimMode = false;
		} else {
			singleSimMode = true;
		}

		List<String> accountItems = null;
		List<String> logoutItems = null;
		// listItems is indexed by section, so in multi-SIM mode the account and logout lists sit
		// at 1 and 2, shifted by the SIM section at 0; with one phone they are at 0 and 1.
		if (!singleSimMode) {
			List<String> phoneItems = listItems.get(0);
			phoneItems.clear();
			for (Phone phone : client.getPhones()) {
				phoneItems.add(phone.getPhoneNumber());
			}
			accountItems = listItems.get(1);
			logoutItems = listItems.get(2);
		} else {
			accountItems = listItems.get(0);
			logoutItems = listItems.get(1);
		}

		accountItems.clear();
		accountItems.add("Personal Details");
		accountItems.add("Payment Method");
		// Invoices is offered only to post-paid clients, so the account section has two or three
		// rows.
		if (client.isPostPaid()) {
			accountItems.add("Invoices");
		}
		logoutItems.clear();
		logoutItems.add("Logout");
		
		super.refreshViewFromModel();
	}

	@Override
	public String[] getSections() {
		// The number of entries here sets how many sections constructListAdapter builds; the blank
		// titles differ in length so each section has distinct header text.
		return singleSimMode ? new String[] { " ", "  " } : new String[] {
				"Choose your SIM:", " ", "  " };
	}

	@Override
	public String getHeaderName() {
		return "Your Account";
	}

	@Override
	public AdapterView.OnItemClickListener getItemClickListener() {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position,
					long id) {
				TextView tv = (TextView) view.findViewById(R.id.list_item_title);
				
				// Matching on the displayed title means a renamed menu label must be changed here
				// too; any row matching none of the labels is treated as a phone.
				if (tv.getText().equals("Logout")){
					((AbstractFragmentActivity) getActivity()).showLogoutDialog();
				} else if (tv.getText().equals("Invoices")){
					
					Client client= DraviriaService.getInstance().getClient();
					
					Intent intent = new Intent(getActivity(), DraviriaAPIService.class);
					// The receiver routes the service's reply back to this fragment's
					// handleStatusFinished, where the INVOICES case picks it up.
					intent.putExtra(IntentEnum.RECEIVER.name(), mReceiver);
					intent.putExtra(IntentEnum.COMMAND.name(), APICommandEnum.INVOICES);
					intent.putExtra(IntentEnum.CLIENT_ID.name(), client.getClientId());				
					
					getActivity().startService(intent);
				} else if (tv.getText().equals("Payment Method")){
					navigateTo(new PaymentMethodFragment());
				} else if (tv.getText().equals("Personal Details")){
					navigateTo(new PersonalDetailsFragment());
				} else {
					Client client= DraviriaService.getInstance().getClient();
					// Two rows are taken to precede the first phone, so a tap at position 2
					// selects phones.get(0) and position 3 selects phones.get(1).
					Phone phone=client.getPhones().get(position - 2); 
					client.setCurrentPhone(phone);					
					
					Intent intent = new Intent(NotificationEnum.SHOW_HOME_TAB_REFRESH_VIEW_FROM_MODEL.toString());	
					getActivity().sendBroadcast(intent);
				}
			}
		};
	}
	
	@Override
	protected boolean handleStatusFinished(APICommandEnum command,
			Bundle resultData) {
		boolean result = true;
		// The base class gets the first chance at the result; only commands it leaves unhandled
		// reach the switch, and false is returned when neither handles it.
		boolean handled = super.handleStatusFinished(command, resultData);
		if (!handled) {
			switch (command) {
			case INVOICES:	
				handleInvoices(command, resultData);
				break;
			default:
				result = false;
				break;
			}
		}
		return result;
	}
	
	private void handleInvoices(APICommandEnum command, Bundle resultData){
		
		// The service stores the reply under the invoicesResponse key; the progress dialog is
		// closed before moving on to the invoice list.
		InvoicesResponse invoicesResponse= (InvoicesResponse) resultData.getSerializable("invoicesResponse");		
		dismissProgressDialog();
	
		InvoicesFragment iv= new InvoicesFragment();
		iv.setInvoices(invoicesResponse.getInvoices());
		navigateTo(iv);		
	}	

	@Override
	protected BaseAdapter constructListAdapter() {
		BaseAdapter ba = null;
		if (singleSimMode) {
			ba = super.constructListAdapter();
		} else {
			Client client = DraviriaService.getInstance().getClient();
			List<Phone> phones = client.getPhones();

			// Multi-SIM mode adds one section per title from getSections: section 0 shows the
			// client's Phone objects directly, while later sections wrap the string list at the
			// same index in listItems.
			ba = new SeparatedListAdapter(getActivity(), getSectionHeaderViewId());
			for (int i = 0; i < getSections().length; i++) {
				Adapter mlistadapter = null;
				if (i == 0) {
					mlistadapter = new AccountAdapter(phones, getActivity());
				} else {
					mlistadapter = new ArrayAdapter<String>(getActivity(),
							R.layout.list_item, R.id.list_item_title, listItems.get(i));
				}
				((SeparatedListAdapter) ba).addSection(getSections()[i],
						mlistadapter);
			}
		}
		return ba;
	}

	class AccountAdapter extends AbstractBaseAdapter {
		/**
		 * The constructor replaces this empty list with the caller's phone list itself, so later
		 * changes to that list show up here.
		 */
		private List<Phone> mData = new ArrayList<Phone>();
		private LayoutInflater mInflater;

		public AccountAdapter(List<Phone> phones, Context context) {
			mData = phones;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Phone getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Layout tweaks are applied only when a row is first inflated; a recycled row already
			// carries them, and its ViewHolder is fetched from the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.setupViews(convertView);
				convertView.setTag(viewHolder);
				viewHolder.list_item_subtitleLbl.setVisibility(View.VISIBLE);
				viewHolder.arrowImg.setVisibility(View.GONE);

				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.list_item_subtitleLbl.getLayoutParams();
				// Converts 20 dp to pixels for the subtitle's right margin; at a display density
				// of 2.0 this gives 40 px.
				int rightpx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,20, getResources().getDisplayMetrics());
				lp.setMargins(lp.leftMargin, lp.topMargin, rightpx, lp.bottomMargin);				
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			setupCellBackground(convertView, position);
			Phone phone = mData.get(position);

			viewHolder.list_item_titleLbl.setText(phone.getPhoneNumber());
			viewHolder.list_item_subtitleLbl.setText(phone.getNameLabel());

			return convertView;
		}
	}

	/**
	 * Caches the row's child views so getView looks them up once per inflated row.
	 */
	class ViewHolder {
		TextView list_item_titleLbl, list_item_subtitleLbl;
		ImageView arrowImg;

		public void setupViews(View itemView) {
			list_item_titleLbl = (TextView) itemView
					.findViewById(R.id.list_item_title);
			list_item_subtitleLbl =(TextView) itemView
					.findViewById(R.id.list_item_subtitle);
			arrowImg = (ImageView) itemView.findViewById(R.id.arrow);
		}
	}
	
}
