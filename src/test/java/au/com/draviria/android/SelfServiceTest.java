/*
 * Signs in test accounts through AppTest and walks the tabbed screens with device steps, checking
 * the rendered screen text after each step. The accounts differ by number: 0412345678 has Recharge
 * and a $25.50 balance, 0423456789 has Settings instead, 0412000111 has a balance too small for
 * the $40 plan, and 0434567890 pays by BPAY. Each test starts from signIn, so tabs() and screen()
 * read whatever activity the device holds at that moment.
 */
package au.com.draviria.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Bundle;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Jobs 2 to 5: tabs and Home, My Plan, buying a plan and recharging, through the real screens and
 * the stand-in server.
 */
public class SelfServiceTest extends AppTest {

	/**
	 * Lists the labels of visible tabs only, each followed by a comma, so four tabs read "Home,My
	 * Plan,Recharge,Usage," with a trailing comma, and tabs hidden for the account are skipped.
	 * The current screen must be the tab activity, or the cast fails.
	 */
	private String tabs() {
		StringBuilder sb = new StringBuilder();
		android.widget.TabWidget widget = ((android.app.TabActivity) device.screen).getTabWidget();
		for (int i = 0; i < widget.getChildCount(); i++) {
			if (widget.getChildAt(i).getVisibility() == android.view.View.VISIBLE) {
				sb.append(((android.widget.TextView) widget.getChildAt(i).findViewById(R.id.tabsText)).getText())
						.append(',');
			}
		}
		return sb.toString();
	}

	@Test
	public void prepaidAndPostpaidClientsSeeTheirTabs() throws Exception {
		signIn("0412345678", "secret1");
		// The first account gets Recharge and no Settings, and the second gets the reverse, with
		// four tabs each.
		assertTrue(tabs(), tabs().equals("Home,My Plan,Recharge,Usage,"));
		signIn("0423456789", "secret2");
		assertTrue(tabs(), tabs().equals("Home,My Plan,Usage,Settings,"));
	}

	@Test
	public void myPlanShowsThePlansAndCancelAndDowngradeGoToTheServer() throws Exception {
		signIn("0412345678", "secret1");
		device.step("tab:My Plan");
		assertTrue(screen(), screen().contains("You are currently enjoying:\nSmall $30\n1GB Data Pack\n"
				+ "You can also buy:\nUnlimited $40\nStarter $20\n"));

		device.step("item:Small $30");
		assertTrue(screen(), screen().contains("Renewal Price:\n$30.00\n") && screen().contains("2048\n548\n1500\n"));
		device.step("click:cancelDataBtn");
		assertTrue(screen(), screen().contains("Cancelled\nYour plan will not renew."));
		device.step("dialog:OK");
		// After the confirmation the plan is reopened from the My Plan list, so the next check
		// reads the details as they stand after the cancel, where the button now offers
		// re-activation.
		device.step("tab:My Plan");
		device.step("back");
		device.step("item:Small $30");
		assertTrue(screen(), screen().contains("[button Re-activate Data]") && screen().contains("Price:\n$30.00"));

		device.step("click:downgradeDataBtn");
		// The downgrade list shows each cheaper plan with its price and period; choosing one and
		// confirming leaves the current plan marked as a pending downgrade.
		assertTrue(screen(), screen().contains("Starter $20 - $20.00 (30 days)"));
		device.step("choose:Starter $20");
		device.step("dialog:OK");
		device.step("tab:My Plan");
		device.step("back");
		device.step("item:Small $30");
		assertTrue(screen(), screen().contains("Pending downgrade Small to Starter\n"));
	}

	@Test
	public void aPlanCoveredByTheBalanceIsBoughtFromItAndHomeShowsTheNewPlan() throws Exception {
		signIn("0412345678", "secret1");
		device.step("tab:My Plan");
		device.step("item:Starter $20");
		device.step("click:buyTopBtn");
		// The $25.50 balance covers the $20 plan, so the basket offers the balance and shows no
		// card.
		assertTrue(screen(), screen().contains("Balance ($25.50)"));
		assertFalse(screen(), screen().contains("XXXX XXXX XXXX 4242"));
		device.step("click:completeBtn");
		device.step("dialog:OK");
		// Home then shows the new plan and the balance left: $25.50 − $20.00 = $5.50.
		assertTrue(screen(), screen().contains("Starter $20\n$5.50\n"));
	}

	@Test
	public void aPlanTheBalanceDoesNotCoverShowsThePaymentMethodAndAnUnlimitedPlanTakesAPlanVoucher()
			throws Exception {
		signIn("0412000111", "secret1");
		device.step("tab:My Plan");
		device.step("item:Unlimited $40");
		device.step("click:buyBottomBtn");
		// The $40 plan costs more than this account's balance, so the saved card is offered, along
		// with a voucher field.
		assertTrue(screen(), screen().contains("Credit Card\nNumber:\nXXXX XXXX XXXX 4242\n"));
		assertTrue(screen(), screen().contains("[field Voucher code: ]"));
		device.step("type:voucherCodeTxt=4444555566");
		device.step("click:redeemVoucherBtn");
		// A credit-only voucher is refused for a plan, while the plan voucher tried next brings
		// the total to $0.00.
		assertTrue(screen(), screen().contains("This voucher can only be used for credit"));
		device.step("dialog:OK");
		device.step("type:voucherCodeTxt=7777888899");
		device.step("click:redeemVoucherBtn");
		assertTrue(screen(), screen().contains("$40.00\n$40\nTotal:\n$0.00\n"));
		// recreated, as on rotation, the basket keeps the voucher's total, which the balance covers
		Bundle state = new Bundle();
		// Saves the basket's state as the platform does before recreation, then builds a fresh
		// activity of the same class and intent from it; with the total kept at $0.00, the $5.00
		// balance is offered.
		new Instrumentation().callActivityOnSaveInstanceState(device.current(), state);
		Activity recreated = Robolectric.buildActivity(device.current().getClass(), device.current().getIntent()).setup(state).get();
		assertTrue(Device.screen(recreated.getWindow().getDecorView()).contains("Balance ($5.00)"));
		// The click goes to the device's own activity, not to the recreated copy.
		device.step("click:completeBtn");
		assertTrue(screen(), screen().contains("You now have Unlimited $40. It was paid by your voucher."));
	}

	@Test
	public void rechargeAddsTheAmountAfterConfirmationAndHomeShowsTheNewBalance() throws Exception {
		signIn("0412345678", "secret1");
		device.step("tab:Recharge");
		device.step("click:buy30Btn");
		assertTrue(screen(), screen().contains("Please confirm your purchase of $30 credit"));
		device.step("dialog:Yes");
		device.step("dialog:OK");
		// $25.50 + $30 = $55.50, shown once both the Yes and the success OK are done.
		assertTrue(screen(), screen().contains("$55.50\n"));
	}

	@Test
	public void aPlanVoucherAsksBeforeSwitchingAndAnUnknownVoucherShowsTheServersError() throws Exception {
		signIn("0412345678", "secret1");
		device.step("tab:Recharge");
		device.step("type:voucherCodeTxt=7777888899");
		device.step("click:redeemVoucherBtn");
		assertTrue(screen(), screen().contains("Switch plan?"));
		// Declining leaves the plan as it was; the code is typed again on a new visit to the tab
		// before the switch is accepted.
		device.step("dialog:No");
		device.step("tab:Recharge");
		device.step("type:voucherCodeTxt=7777888899");
		device.step("click:redeemVoucherBtn");
		device.step("dialog:Yes");
		device.step("dialog:OK");
		assertTrue(screen(), screen().contains("Unlimited $40\n"));

		device.step("tab:Recharge");
		device.step("type:voucherCodeTxt=123");
		device.step("click:redeemVoucherBtn");
		// The error shown for an unknown code names the code as typed.
		assertTrue(screen(), screen().contains("The voucher 123 is not valid."));
	}

	@Test
	public void aBpayClientSeesTheBpayPanelInsteadOfTheRechargeButtons() throws Exception {
		signIn("0434567890", "secret3");
		device.step("tab:Recharge");
		// Only the BPAY panel with its payment numbers appears, and the fixed-amount buttons such
		// as $15 are absent.
		assertTrue(screen(), screen().contains("BPAY\n7179\n100000045\n"));
		assertFalse(screen(), screen().contains("[button $15]"));
	}
}
