/*
 * Shows the client's payment method: a Pre-paid or Post-paid label plus the shared payment details
 * that PaymentViewHolder fills in.
 */
package au.com.draviria.android.activity.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.draviria.android.R;
import au.com.draviria.android.activity.AbstractFragment;
import au.com.draviria.android.activity.view.PaymentViewHolder;
import au.com.draviria.android.model.Client;
import au.com.draviria.android.service.DraviriaService;

public class PaymentMethodFragment extends AbstractFragment {

	private ViewHolder viewHolder;
	
	@Override
	public String getHeaderName() {
		return "Your Payment Method";
	}
	
	@Override
	protected int getViewFragmentId() {
		return R.layout.payment_method_fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// The holder is created along with the view, so refreshViewFromModel must not run before
		// onCreateView.
		viewHolder = new ViewHolder();
		viewHolder.setupViews(view);
		return view;
	}

	@Override
	public void refreshViewFromModel() {
		Client client= DraviriaService.getInstance().getClient();
		
		// Any client that is not post-paid is labelled Pre-paid.
		if (client.isPostPaid()){		
			viewHolder.paymentMethodLbl.setText("Post-paid");			
		}
		else{
			viewHolder.paymentMethodLbl.setText("Pre-paid");
		}
		viewHolder.setupPaymentView(client);
		super.refreshViewFromModel();
	}
	
	class ViewHolder extends PaymentViewHolder{
		private TextView paymentMethodLbl;
		
		@Override
		public void setupViews(View contentView) {
			// The base holder binds its own views first; this subclass only adds the
			// payment-method label.
			super.setupViews(contentView);
			paymentMethodLbl = (TextView) contentView.findViewById(R.id.paymentMethodLbl);
		}
	}
}
