/*
 * Runs account, usage, settings, invoice, intro and logout flows end to end. Each test signs in
 * from the launcher, acts through Device steps, and checks the text that AppTest.screen reads from
 * the current screen and its dialog. Expected values come from the server data that is loaded
 * fresh before each test. Usage rows are computed from the moment the test runs, so they follow
 * the current date.
 */
package au.com.draviria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.TabActivity;
import android.content.Intent;
import android.view.ViewGroup;

import au.com.draviria.android.activity.home.LoginActivity;
import au.com.draviria.android.service.DraviriaService;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

import uk.co.jasonfry.android.tools.ui.PageControl;
import uk.co.jasonfry.android.tools.ui.SwipeView;

/**
 * Jobs 6 to 9 and logout: usage, settings, account and invoices, intro, through the real screens
 * and the stand-in server.
 */
public class AccountAndUsageTest extends AppTest {

	/**
	 * Formats the day that lies daysAgo days before now in the default locale. For example, day(7)
	 * subtracts 7 * 86400000L = 604800000 ms. The long literal keeps the product from overflowing
	 * int.
	 */
	private static String day(int daysAgo) {
		return new SimpleDateFormat("dd MMM yyyy").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
	}

	@Test
	public void usageListsTheWeekAndOpensADaysSummaryAndItsRecords() throws Exception {
		signIn("0412345678", "secret1");
		device.step("tab:Usage");
		// The week list runs newest first: today's row comes directly after the period button,
		// then yesterday's.
		assertTrue(screen(), screen().contains("[button Current Week]\n" + day(0) + "\n" + day(1) + "\n"));
		// The current week holds exactly seven days, today and the six days before it.
		assertTrue(screen(), screen().contains(day(6) + "\n") && !screen().contains(day(7) + "\n"));

		device.step("click:usageBtn");
		device.step("choose:Today");
		assertTrue(screen(), screen().contains("Calls\n2:05\nSMS\n1\nData\n20MB\n"));
		device.step("item:Calls");
		// A record row shows start time, duration, cost and description, in that order.
		assertTrue(screen(), screen().contains("Calls: 2:05\n08:15:00\n2:05\n$0.45\nMobile call - 0400 111 222\n"));
		device.step("back");
		device.step("item:Data");
		assertTrue(screen(), screen().contains("12:00:00\n20MB\nInternet\n"));
	}

	@Test
	public void lastWeekShiftsTheRowsAndADayWithoutUsageShowsAnEmptySummary() throws Exception {
		signIn("0412345678", "secret1");
		device.step("tab:Usage");
		device.step("click:usageBtn");
		device.step("choose:Last Week");
		// Last Week moves the same seven rows back by seven days, from day(7) through day(13).
		assertTrue(screen(), screen().contains("[button Last Week]\n" + day(7) + "\n"));
		assertTrue(screen(), screen().contains(day(13) + "\n"));
		device.step("item:" + day(9));
		assertTrue(screen(), screen().contains("Calls\n5:00\n"));
		device.step("back");
		// Day 8 has no usage in the server data, so its summary has no Calls row and shows only
		// the date and the daily-update note.
		device.step("item:" + day(8));
		assertFalse(screen(), screen().contains("Calls"));
		assertTrue(screen(), screen().contains(day(8) + "\nCall details are updated daily"));
	}

	@Test
	public void settingsAreChangedThroughTheServerAndTheSimNameShowsOnHomeAndAccount() throws Exception {
		signIn("0412345678", "secret1");
		device.step("tab:Settings");
		assertTrue(screen(), screen().contains("Auto-recharge\n[ ] \nSIM name\n"));
		device.step("item:Auto-recharge");
		// Ticking auto-recharge reveals its two settings with the server's values.
		assertTrue(screen(), screen().contains("Auto-recharge\n[x] \nMinimum Balance\n$2\nTop up amount\n$15\n"));
		device.step("item:Premium SMS Limit");
		// choose matches by prefix, so "50" picks the first item that starts with it.
		device.step("choose:50");
		assertTrue(screen(), screen().contains("Premium SMS Limit\n$50\n"));

		device.step("item:Jo's phone");
		// This name has 26 characters, above the 20 the app accepts, so an error dialog appears
		// instead of a rename.
		device.step("type:editTxt=This name is far too long");
		device.step("dialog:Ok");
		assertTrue(screen(), screen().contains("A SIM name needs 1 to 20 characters."));
		// The error dialog's button reads "OK", while the rename dialog's reads "Ok"; the dialog
		// step compares text exactly.
		device.step("dialog:OK");
		device.step("item:Jo's phone");
		device.step("type:editTxt=Work SIM");
		device.step("dialog:Ok");
		device.step("tab:Account");
		assertTrue(screen(), screen().contains("0412 345 678\nWork SIM\n"));
		device.step("tab:Home");
		assertTrue(screen(), screen().contains("0412 345 678\nWork SIM\n"));

		// Launching again, without remembered credentials, proves the SMS limit and SIM name were
		// stored by the server rather than kept on the screen.
		device.launch();
		device.signIn("0412345678", "secret1", false);
		device.step("tab:Settings");
		assertTrue(screen(), screen().contains("Premium SMS Limit\n$50\n") && screen().contains("Work SIM\nedit\n"));
	}

	@Test
	public void theSimChooserSwitchesTheCurrentPhoneAndTheDetailsShowTheClient() throws Exception {
		signIn("0412345678", "secret1");
		device.step("tab:Account");
		assertTrue(screen(), screen().contains("Choose your SIM:\n0412 345 678\nJo's phone\n0412 000 111\n"));
		device.step("item:0412 000 111");
		// Picking another SIM switches the home screen to that number's plan and balance.
		assertTrue(screen(), screen().contains("0412 000 111\nPay As You Go\n$5.00\n"));
		device.step("tab:Account");
		device.step("item:Personal Details");
		assertTrue(screen(), screen().contains("Jo Citizen\n12 Apr 1985\n1 George St\nLevel 2\nSydney\n"));
		device.step("back");
		device.step("item:Payment Method");
		assertTrue(screen(), screen().contains("Pre-paid\nCredit Card\n"));
	}

	@Test
	public void switchingFromASimWithoutDataShowsTheDataLineAgain() throws Exception {
		signIn("0412000111", "secret1");
		// This SIM has no data allowance, so no data usage line is shown.
		assertFalse(screen(), screen().contains("MB /"));
		device.step("tab:Account");
		device.step("item:0412 345 678");
		assertTrue(screen(), screen().contains("Small $30\n$25.50\n") && screen().contains("1500MB / 3072MB"));
	}

	@Test
	public void anInvoiceIsSavedAsPdfAndHandedToAViewer() throws Exception {
		signIn("0423456789", "secret2");
		device.step("tab:Account");
		device.step("item:Payment Method");
		assertTrue(screen(), screen().contains("Post-paid\nDirect Debit:\nNumber:\nXXXX6789\nAccount Name:\nS Lee\nBank:\nExample Bank\nBSB:\n063-000\n"));
		device.step("back");
		device.step("item:Invoices");
		assertTrue(screen(), screen().contains("01 Nov 2026 - 30 Nov 2026\n01 Oct 2026 - 31 Oct 2026\n"));
		device.step("item:01 Oct 2026 - 31 Oct 2026");
		// Device.follow records an intent that has no component in Device.opened, which stands for
		// the viewer app.
		assertEquals("application/pdf", Device.opened.getType());
		// lent to the viewer from the app's own cache, not left in shared storage
		assertEquals("content", Device.opened.getData().getScheme());
		assertTrue((Device.opened.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// ISO-8859-1 maps each byte to one character, so the PDF bytes can be checked as text
		// without decoding errors.
		String pdf = new String(Files.readAllBytes(new File(device.screen.getCacheDir(), "invoices/adb.pdf").toPath()), "ISO-8859-1");
		assertTrue(pdf, pdf.startsWith("%PDF-") && pdf.contains("Invoice INV-2026-10 for Sam Lee"));
	}

	@Test
	public void theIntroSwipesThroughFivePagesAndDoneReturnsToWhereItWasOpened() throws Exception {
		signIn("0423456789", "secret2");
		device.step("tab:Settings");
		device.step("item:Introduction to draviria");
		SwipeView swipe = (SwipeView) device.find(device.screen, "swipe_view");
		// Swiping only scrolls, so the page count stays five.
		assertEquals(5, swipe.getPageCount());
		device.step("swipe:1");
		device.step("swipe:2");
		assertEquals(2, ((PageControl) device.find(device.screen, "page_control")).getCurrentPage());
		int[] loaded = new int[5];
		for (int i = 0; i < 5; i++) {
			loaded[i] = ((ViewGroup) swipe.getChildContainer().getChildAt(i)).getChildCount();
		}
		// Child view counts of the five page containers after two swipes.
		assertEquals("[0, 1, 1, 1, 1]", java.util.Arrays.toString(loaded));
		device.step("click:doneBtn");
		// Done goes back to the tab screen that opened the introduction.
		assertTrue(device.screen instanceof TabActivity);
	}

	@Test
	public void logoutClearsTheSessionAndRememberedCredentialsAndShowsTheLogin() throws Exception {
		device.launch();
		// Passing true ticks "Keep me logged in", so credentials are stored before logout.
		device.signIn("0412345678", "secret1", true);
		device.step("tab:Account");
		device.step("item:Logout");
		device.step("dialog:Yes");
		assertTrue(device.screen instanceof LoginActivity);
		// Logout clears the client held by the service singleton.
		assertEquals(null, DraviriaService.getInstance().getClient());
		device.launch();
		assertTrue(device.screen instanceof LoginActivity);
		// A new launch stays on the login screen with empty fields and the box unticked, so the
		// remembered credentials are gone too.
		assertTrue(screen(), screen().contains("[field Mobile number: ]\n[field Password: ]\n[ ] Keep me logged in"));
	}
}
