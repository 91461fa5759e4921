/*
 * Holds references to the views of one payment panel and fills them from a client's payment
 * account. setupViews must run first on the inflated layout, because setupPaymentView writes
 * through these fields and would hit nulls otherwise. setupPaymentView shows either the BPAY panel
 * or the shared card/direct-debit panel and hides the other. The shared panel reuses the same
 * label rows for both account types, so each branch sets every row's visibility and relabels the
 * rows it repurposes.
 */
package au.com.draviria.android.activity.view;

import android.view.View;
import android.widget.TextView;

import au.com.draviria.android.R;
import au.com.draviria.android.model.Client;
import au.com.draviria.android.model.enums.PaymentAccountTypeEnum;
import au.com.draviria.android.service.DraviriaService;

import org.springframework.util.StringUtils;

public class PaymentViewHolder {

	public View paymentLayout;
	public View ccddView;
	public View bpayView;
	public TextView ccDDPaymentsFromLbl;
	public TextView ccDDNumberLblName;
	public TextView ccDDNumberLbl;
	public TextView ccDDExpiryLblName;
	public TextView ccDDExpiryLbl;
	public TextView ccDDBankLblName;
	public TextView ccDDBankLbl;
	public TextView ccDDBSBLblName;
	public TextView ccDDBSBLbl;
	public TextView bpayPaymentsFromLbl;
	public TextView bpayBillerCodeLbl;
	public TextView bpayReferenceNumberLbl;

	/**
	 * Looks up all the view objects and stores them as fields
	 * 
	 * @param o
	 */
	public void setupViews(View o) {
		// Each lookup searches within o, so o must contain these ids; a missing id leaves its
		// field null.
		paymentLayout = o.findViewById(R.id.paymentLayout);
		ccddView = o.findViewById(R.id.ccddView);
		bpayView = o.findViewById(R.id.bpayView);
		ccDDPaymentsFromLbl = (TextView) o.findViewById(R.id.ccDDPaymentsFromLbl);
		ccDDNumberLblName = (TextView) o.findViewById(R.id.ccDDNumberLblName);
		ccDDNumberLbl = (TextView) o.findViewById(R.id.ccDDNumberLbl);
		ccDDExpiryLblName = (TextView) o.findViewById(R.id.ccDDExpiryLblName);
		ccDDExpiryLbl = (TextView) o.findViewById(R.id.ccDDExpiryLbl);
		ccDDBankLblName = (TextView) o.findViewById(R.id.ccDDBankLblName);
		ccDDBankLbl = (TextView) o.findViewById(R.id.ccDDBankLbl);
		ccDDBSBLblName = (TextView) o.findViewById(R.id.ccDDBSBLblName);
		ccDDBSBLbl = (TextView) o.findViewById(R.id.ccDDBSBLbl);
		bpayPaymentsFromLbl = (TextView) o.findViewById(R.id.bpayPaymentsFromLbl);
		bpayBillerCodeLbl = (TextView) o.findViewById(R.id.bpayBillerCodeLbl);
		bpayReferenceNumberLbl = (TextView) o.findViewById(R.id.bpayReferenceNumberLbl);
	}

	/**
	 * Sets up how the payment information should view.
	 * 
	 * @param c
	 */
	public void setupPaymentView(Client c) {
		// The account is read with no null check, so the client must carry a payment account; this
		// BPAY branch also needs a current phone.
		if (c.getPaymentAccount().getAccountType() == PaymentAccountTypeEnum.BPAY) {
			ccddView.setVisibility(View.GONE);
			bpayView.setVisibility(View.VISIBLE);
			bpayPaymentsFromLbl.setText("BPAY");
			bpayBillerCodeLbl.setText(c.getPaymentAccount().getBpayBillerCode());
			bpayReferenceNumberLbl.setText(c.getCurrentPhone().getBpayReferenceNumber());
		} else {
			ccddView.setVisibility(View.VISIBLE);
			bpayView.setVisibility(View.GONE);
			if (c.getPaymentAccount().getAccountType() == PaymentAccountTypeEnum.CREDIT_CARD) {
				ccDDPaymentsFromLbl.setText("Credit Card");
				// The number and expiry rows show only when the card number is non-null and
				// non-empty and an expiry date exists; otherwise all four are hidden.
				if (StringUtils.hasLength(c.getPaymentAccount().getCcAccountNumber()) && c.getPaymentAccount().getCcExpiryDate() != null) {
					ccDDNumberLblName.setVisibility(View.VISIBLE);
					ccDDNumberLbl.setVisibility(View.VISIBLE);
					ccDDExpiryLbl.setVisibility(View.VISIBLE);
					ccDDExpiryLblName.setVisibility(View.VISIBLE);

					ccDDNumberLbl.setText(c.getPaymentAccount().getCcAccountNumber());
					// This resets the label, since an earlier direct-debit call on this holder may
					// have renamed the same view to Account Name:.
					ccDDExpiryLblName.setText("Expiry:");
					if (c.getPaymentAccount().getCcExpiryDate() != null) {
						ccDDExpiryLbl.setText(DraviriaService.formatDate(c.getPaymentAccount().getCcExpiryDate()));
					} else {
						ccDDExpiryLbl.setText("");
					}
				} else {
					ccDDNumberLblName.setVisibility(View.GONE);
					ccDDNumberLbl.setVisibility(View.GONE);
					ccDDExpiryLbl.setVisibility(View.GONE);
					ccDDExpiryLblName.setVisibility(View.GONE);
				}
				// Card accounts have no BSB or bank, so these rows are hidden in both card
				// sub-cases.
				ccDDBSBLbl.setVisibility(View.GONE);
				ccDDBSBLblName.setVisibility(View.GONE);
				ccDDBankLbl.setVisibility(View.GONE);
				ccDDBankLblName.setVisibility(View.GONE);
			} else {
				// Any type other than BPAY or CREDIT_CARD, including a null type, is rendered as
				// direct debit.
				ccDDPaymentsFromLbl.setText("Direct Debit:");
				ccDDNumberLblName.setVisibility(View.VISIBLE);
				ccDDNumberLbl.setVisibility(View.VISIBLE);
				ccDDExpiryLbl.setVisibility(View.VISIBLE);
				ccDDExpiryLblName.setVisibility(View.VISIBLE);
				ccDDNumberLbl.setText(c.getPaymentAccount().getDdAccountNumber());
				if (c.getPaymentAccount().getCcExpiryDate() != null) {
					ccDDExpiryLbl.setText(DraviriaService.formatDate(c.getPaymentAccount().getCcExpiryDate()));
				} else {
					ccDDExpiryLbl.setText("");
				}
				ccDDBSBLbl.setText(c.getPaymentAccount().getDdBSB());
				ccDDBankLbl.setText(c.getPaymentAccount().getDdBankName());
				// The expiry row is repurposed for the account name, replacing whatever date text
				// was set just above.
				ccDDExpiryLblName.setText("Account Name:");
				ccDDExpiryLbl.setText(c.getPaymentAccount().getDdAccountName());
				// This restores rows that an earlier credit-card rendering on this holder hid.
				ccDDBSBLbl.setVisibility(View.VISIBLE);
				ccDDBSBLblName.setVisibility(View.VISIBLE);
				ccDDBankLbl.setVisibility(View.VISIBLE);
				ccDDBankLblName.setVisibility(View.VISIBLE);
			}
		}

	}
}
