/*
 * Lets the user buy one of three fixed credit amounts after a confirmation dialog, or redeem a
 * voucher code, by starting DraviriaAPIService with a command and the current phone. The reply
 * arrives later in handleStatusFinished, which sends both commands to handleRecharge. A successful
 * reply is logged with TrackingService, and a home-tab refresh broadcast is sent from the success
 * dialog's listener. An unlimited-voucher-switch reply asks the user first and resends the voucher
 * with confirmed set to true. refreshViewFromModel picks which payment panels show, based on the
 * account type.
 */
package au.com.draviria.android.activity.recharge;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import au.com.draviria.android.R;
import au.com.draviria.android.activity.AbstractFragment;
import au.com.draviria.android.activity.view.PaymentViewHolder;
import au.com.draviria.android.model.Client;
import au.com.draviria.android.model.enums.PaymentAccountTypeEnum;
import au.com.draviria.android.schema.APIResponse;
import au.com.draviria.android.service.DraviriaAPIService;
import au.com.draviria.android.service.DraviriaService;
import au.com.draviria.android.service.TrackingService;
import au.com.draviria.android.service.enums.APICommandEnum;
import au.com.draviria.android.service.enums.IntentEnum;
import au.com.draviria.android.service.enums.NotificationEnum;

/**
 * Recharge screen for fixed-amount credit purchases and voucher redemption. Both are sent to
 * DraviriaAPIService with mReceiver, so their results come back through handleStatusFinished.
 */
public class RechargeFragment extends AbstractFragment {

    /**
     * Set only in onCreateView, and dereferenced by rechargeVoucher and refreshViewFromModel, so
     * both rely on the view having been created first.
     */
    private ViewHolder viewHolder;

    @Override
    public String getHeaderName() {
        return "Recharge";
    }

    @Override
    public int getViewFragmentId() {
        return R.layout.recharge_fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        viewHolder = new ViewHolder();
        // The widgets are looked up in the view built by super, so the listeners below can only be
        // attached after this call.
        viewHolder.setupViews(view);
        // Each buy button passes its own dollar amount: buy30Btn calls rechargeX(30), which asks
        // the user to confirm "$30 credit".
        viewHolder.buy15Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rechargeX(15);
            }
        });
        viewHolder.buy30Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rechargeX(30);
            }
        });
        viewHolder.buy50Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rechargeX(50);
            }
        });
        viewHolder.redeemVoucherBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A first voucher attempt is always sent unconfirmed; only the switch prompt in
                // handleRecharge resends it with true.
                rechargeVoucher(false);
            }
        });
        return view;
    }

    /**
     * Nothing is sent until the user taps Yes; the null listener on No just closes the dialog.
     * credit is final so the anonymous listener can capture it.
     */
    private void rechargeX(final int credit) {
        String msg = "Please confirm your purchase of $" + credit + " credit";
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getActivity());
        dlgAlert.setMessage(msg);
        dlgAlert.setTitle("Recharge");

        dlgAlert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Client, phone and PIN are read when Yes is tapped, not when the dialog was
                // opened.
                Client client = DraviriaService.getInstance().getClient();
                Intent intent = new Intent(getActivity(), DraviriaAPIService.class);
                intent.putExtra(IntentEnum.RECEIVER.name(), mReceiver);
                intent.putExtra(IntentEnum.COMMAND.name(), APICommandEnum.RECHARGE);
                intent.putExtra(IntentEnum.PHONE.name(), client.getCurrentPhone());
                intent.putExtra(IntentEnum.PIN.name(), client.getCurrentPhone().getPin());
                // Sent as an int number of dollars; handleRecharge later reads an int under the
                // same key from the result bundle for tracking.
                intent.putExtra(IntentEnum.AMOUNT.name(), credit);
                getActivity().startService(intent);
            }
        });
        dlgAlert.setNegativeButton("No", null);
        dlgAlert.create().show();
    }

    @Override
    protected boolean handleStatusFinished(APICommandEnum command, Bundle resultData) {
        // The base class gets the first chance, and only commands it leaves unhandled reach the
        // switch. Any other command returns false.
        boolean handled = super.handleStatusFinished(command, resultData);
        if (!handled) {
            switch (command) {
                case RECHARGE:
                    handleRecharge(command, resultData);
                    handled = true;
                    break;
                case RECHARGE_VOUCHER:
                    // Both commands share one handler, which branches on the command again for
                    // tracking.
                    handleRecharge(command, resultData);
                    handled = true;
                    break;
                default:
                    handled = false;
                    break;
            }
        }
        return handled;
    }

    private void handleRecharge(APICommandEnum command, Bundle resultData) {
        // The result bundle must carry an APIResponse under "apiResponse", since it is used with
        // no null check.
        APIResponse apiResponse = (APIResponse) resultData.getSerializable("apiResponse");
        // Closed before any branch, so the progress dialog goes away on success, failure or a
        // switch prompt alike.
        dismissProgressDialog();
        if (apiResponse.isSuccessful()) {
            // A card recharge logs the amount the user chose and the account type. A voucher logs
            // the amount reported in the response, since the user never picked one.
            if (command == APICommandEnum.RECHARGE) {
                int rechargeAmount = resultData.getInt(IntentEnum.AMOUNT.name());
                Client client = DraviriaService.getInstance().getClient();
                TrackingService.logRechargeSuccessful(rechargeAmount, client.getPaymentAccount().getAccountType());
            } else if (command == APICommandEnum.RECHARGE_VOUCHER) {
                TrackingService.logRechargeVoucherSuccessful(apiResponse.getVoucherAmount());
            }
            showAlertDialog(apiResponse.getSubject(), apiResponse.getMessage(), false, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Built inside the dialog listener rather than sent at once, so the home tab
                    // refreshes only after the user answers the success message.
                    Intent refreshIntent = new Intent(NotificationEnum.SHOW_HOME_TAB_REFRESH_MODEL.toString());
                    getActivity().sendBroadcast(refreshIntent);
                }
            });
        } else if (apiResponse.isUnlimitedVoucherSwitchQ()) {
            // A failed reply flagged as a switch question becomes a Yes/No prompt. The voucher
            // field is read again when Yes is tapped, so any edit made meanwhile is what gets
            // sent.
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getActivity());
            dlgAlert.setMessage(apiResponse.getMessage());
            dlgAlert.setTitle(apiResponse.getSubject());

            dlgAlert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    rechargeVoucher(true);
                }
            });
            dlgAlert.setNegativeButton("No", null);
            dlgAlert.create().show();
        } else {
            // Any other failure just shows the server's subject and message.
            showAlertDialog(apiResponse.getSubject(), apiResponse.getMessage());
        }
    }

    /**
     * The request carries whether the user confirmed a plan switch and takes the voucher code
     * straight from the text field. An empty field is sent as an empty string.
     */
    private void rechargeVoucher(boolean confirmed) {
        Client client = DraviriaService.getInstance().getClient();
        Intent intent = new Intent(getActivity(), DraviriaAPIService.class);
        intent.putExtra(IntentEnum.RECEIVER.name(), mReceiver);
        intent.putExtra(IntentEnum.COMMAND.name(), APICommandEnum.RECHARGE_VOUCHER);
        intent.putExtra(IntentEnum.PHONE.name(), client.getCurrentPhone());
        // Unlike rechargeX, the voucher request sends the client id and carries no PIN or amount.
        intent.putExtra(IntentEnum.CLIENT_ID.name(), client.getClientId());
        intent.putExtra(IntentEnum.VOUCHER.name(), viewHolder.voucherCodeTxt.getText().toString());
        intent.putExtra(IntentEnum.CONFIRMED.name(), confirmed);
        getActivity().startService(intent);
    }

    @Override
    public void refreshViewFromModel() {
        Client client = DraviriaService.getInstance().getClient();
        // The header always names the current phone's number.
        viewHolder.headerLbl.setText("Recharge " + client.getCurrentPhone().getPhoneNumber());

        // A BPAY account shows bpayView and hides both ccdd panels, including the buy buttons.
        // Every other account type shows those panels and hides bpayView.
        if (client.getPaymentAccount().getAccountType() == PaymentAccountTypeEnum.BPAY) {
            viewHolder.ccddButtonsView.setVisibility(View.GONE);
            viewHolder.bpayView.setVisibility(View.VISIBLE);
            viewHolder.ccddView.setVisibility(View.GONE);
        } else {
            viewHolder.ccddButtonsView.setVisibility(View.VISIBLE);
            viewHolder.bpayView.setVisibility(View.GONE);
            viewHolder.ccddView.setVisibility(View.VISIBLE);
        }
        // Payment details are filled in after the visibility switch, then the base refresh runs
        // last.
        viewHolder.setupPaymentView(client);
        super.refreshViewFromModel();
    }

    /**
     * bpayView, ccddView and setupPaymentView come from PaymentViewHolder; this class adds the
     * recharge header, buy buttons and voucher widgets.
     */
    class ViewHolder extends PaymentViewHolder {
        private TextView headerLbl;
        private View ccddButtonsView;
        private Button buy15Btn;
        private Button buy30Btn;
        private Button buy50Btn;
        private EditText voucherCodeTxt;
        private Button redeemVoucherBtn;

        @Override
        public void setupViews(View view) {
            // Called first so the inherited payment views are looked up in the same inflated view.
            super.setupViews(view);
            headerLbl = (TextView) view.findViewById(R.id.headerLbl);
            ccddButtonsView = view.findViewById(R.id.ccddButtonsView);
            buy15Btn = (Button) view.findViewById(R.id.buy15Btn);
            buy30Btn = (Button) view.findViewById(R.id.buy30Btn);
            buy50Btn = (Button) view.findViewById(R.id.buy50Btn);
            voucherCodeTxt = (EditText) view.findViewById(R.id.voucherCodeTxt);
            redeemVoucherBtn = (Button) view.findViewById(R.id.redeemVoucherBtn);
        }
    }

}
