/*
 * Stand-in for the operator's backends, which cannot be had here: a small HTTP server on this
 * machine that does the real work on the data it loads from stubs/data. Under /api/ the
 * self-service REST API (accounts, phones, plans, vouchers, usage and invoices of api.json, the
 * calls DraviriaAPIService makes); /mobile/accounts/ the JSON:API accounts endpoint and
 * /identity/oauth/token the OAuth refresh of the widget (mobile.json, the calls MobileApiService
 * and IdpService make). State lives in memory while it runs. Written for this project.
 *
 * Start: mvn -q compile exec:java -Dexec.mainClass=stubserver.ApiServer [-Dexec.args=PORT]
 */
package stubserver;

import au.com.draviria.android.model.Balance;
import au.com.draviria.android.model.Client;
import au.com.draviria.android.model.Invoice;
import au.com.draviria.android.model.Phone;
import au.com.draviria.android.model.ProductPlan;
import au.com.draviria.android.model.Setting;
import au.com.draviria.android.model.SettingGroup;
import au.com.draviria.android.model.UsageRecord;
import au.com.draviria.android.model.UsageRecordSummary;
import au.com.draviria.android.model.enums.PaymentAccountTypeEnum;
import au.com.draviria.android.model.enums.SettingEnum;
import au.com.draviria.android.model.enums.SettingGroupEnum;
import au.com.draviria.android.model.enums.SettingTypeEnum;
import au.com.draviria.android.model.enums.UsageRecordEnum;
import au.com.draviria.android.schema.APIResponse;
import au.com.draviria.android.schema.AbstractResponse;
import au.com.draviria.android.schema.AuthResponse;
import au.com.draviria.android.schema.BalanceResponse;
import au.com.draviria.android.schema.ErrorResponse;
import au.com.draviria.android.schema.InvoiceResponse;
import au.com.draviria.android.schema.InvoicesResponse;
import au.com.draviria.android.schema.UsageResponse;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@SuppressWarnings("unchecked")
public class ApiServer {

	public static final int DEFAULT_PORT = 8089;
	private static final long SESSION_MILLIS = 30 * 60 * 1000;
	private static final long DAY = 24L * 60 * 60 * 1000;

	/** What stubs/data/api.json holds. */
	public static class Data {
		public List<ProductPlan> plans;
		public List<ProductPlan> dataPacks;
		public List<Voucher> vouchers;
		public List<Account> accounts;
	}

	public static class Voucher {
		public String code;
		public String amount;
		/** Set for a voucher that pays for a plan: redeeming it switches to that plan. */
		public String planId;
		public boolean used;
	}

	public static class Account {
		public String password;
		public Client client;
		public List<Line> lines;
		public List<Invoice> invoices;
		public List<String> deviceTokens = new ArrayList<String>();
	}

	/** One SIM and its state. */
	public static class Line {
		public Phone phone;
		public String plan;
		public String dataPack;
		/** Whether the plan or pack renews, once cancelled or re-activated; null keeps the plan's own. */
		public Boolean planRenews;
		public Boolean dataPackRenews;
		public String pendingDowngrade;
		public int renewsInDays;
		public String balance;
		public int remainingData;
		public Integer balanceExpiresInDays;
		public List<String> available;
		public Map<String, String> settings;
		public List<Usage> usage;
	}

	public static class Usage extends UsageRecord {
		private static final long serialVersionUID = 1L;
		public int daysAgo;
		public String at;
	}

	private static class Refused extends Exception {
		private static final long serialVersionUID = 1L;
		final int status;
		final String headline;

		Refused(int status, String headline, String message) {
			super(message);
			this.status = status;
			this.headline = headline;
		}
	}

	private final ObjectMapper mapper = new ObjectMapper();
	private final Data data;
	private final Map<String, Account> sessions = new HashMap<String, Account>();
	private final Map<String, Long> sessionExpiry = new HashMap<String, Long>();
	private final Map<String, Object> mobile;
	/** Access tokens of the widget's accounts, with the account and the expiry in milliseconds. */
	private final Map<String, Object[]> accessTokens = new HashMap<String, Object[]>();
	private final Map<String, Map<String, Object>> refreshTokens = new HashMap<String, Map<String, Object>>();
	private final HttpServer http;
	private final String base;

	public ApiServer(int port, File dataFile) throws IOException {
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		mapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
		data = mapper.readValue(dataFile, Data.class);
		mobile = mapper.readValue(new File(dataFile.getParentFile(), "mobile.json"), Map.class);
		for (Map<String, Object> account : list(mobile.get("accounts"))) {
			accessTokens.put((String) account.get("accessToken"), new Object[] { account, System.currentTimeMillis() + DAY });
			refreshTokens.put((String) account.get("refreshToken"), account);
		}
		base = "http://127.0.0.1:" + port;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
	}

	public void start() {
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		new ApiServer(port, new File("stubs/data/api.json")).start();
		System.out.println("Operator API stand-in listening on http://127.0.0.1:" + port + "/api/");
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> query = parse(ex.getRequestURI().getRawQuery());
		String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
		Map<String, String> form = parse(body);
		try {
			if (path.startsWith("/mobile/accounts/")) {
				json(ex, 200, mobileAccount(path.substring("/mobile/accounts/".length()), query.get("filter[services.status]"),
						ex.getRequestHeaders().getFirst("Authorization")));
				return;
			}
			if (path.equals("/identity/oauth/token")) {
				json(ex, 200, refreshToken(mapper.readValue(body, Map.class), ex.getRequestHeaders().getFirst("X-Client-Id")));
				return;
			}
			if (path.startsWith("/terms/") || path.equals("/ratecard.html")) {
				page(ex, path);
				return;
			}
			if (!path.startsWith("/api/")) {
				throw new Refused(404, "Not found", "Nothing is served at " + path);
			}
			String route = path.substring(5);
			if (route.equals("auth")) {
				json(ex, 200, signIn(form));
				return;
			}
			Account account = session(query.get("session"));
			Object answer = route(account, route, form);
			if (answer instanceof AbstractResponse) {
				((AbstractResponse) answer).setSession(query.get("session"));
				((AbstractResponse) answer).setSessionExpiration(new Date(sessionExpiry.get(query.get("session"))));
			}
			json(ex, 200, answer);
		} catch (Refused r) {
			ErrorResponse er = new ErrorResponse();
			er.setErrorHeadline(r.headline);
			er.setError(r.getMessage());
			json(ex, r.status, er);
		}
	}

	private Object route(Account account, String route, Map<String, String> form) throws Refused {
		Matcher m;
		if ((m = match("client/([^/]+)/invoices", route)) != null) {
			owned(account, m.group(1));
			InvoicesResponse r = new InvoicesResponse();
			r.setInvoices(account.invoices == null ? new ArrayList<Invoice>() : account.invoices);
			return r;
		}
		if ((m = match("client/([^/]+)/invoice/([^/]+)", route)) != null) {
			owned(account, m.group(1));
			return invoice(account, m.group(2));
		}
		if ((m = match("notifications/(register|deregister)", route)) != null) {
			if (m.group(1).equals("register")) {
				account.deviceTokens.add(form.get("deviceToken"));
			} else {
				account.deviceTokens.remove(form.get("deviceToken"));
			}
			return new APIResponse();
		}
		if ((m = match("phone/([^/]+)/(.*)", route)) == null) {
			throw new Refused(404, "Not found", "Unknown request " + route);
		}
		Line line = line(account, m.group(1));
		String action = m.group(2);
		if (action.equals("balance")) {
			BalanceResponse r = new BalanceResponse();
			r.setBalance(balance(line));
			return r;
		}
		if ((m = match("verify-voucher/(.*)", action)) != null) {
			return verifyVoucher(m.group(1), "true".equals(form.get("unlimitedOnly")));
		}
		if ((m = match("buy-plan/([^/]+)(?:/voucher/(.*))?", action)) != null) {
			return buyPlan(account, line, m.group(1), m.group(2));
		}
		if ((m = match("recharge/voucher/(.*)", action)) != null) {
			return rechargeVoucher(line, m.group(1), "true".equals(form.get("confirmed")));
		}
		if ((m = match("recharge/(\\d+)", action)) != null) {
			return recharge(account, line, Integer.parseInt(m.group(1)), form.get("pin"));
		}
		if (action.equals("usage")) {
			return usage(line, Long.parseLong(form.get("date")) * 1000);
		}
		if (action.equals("setting")) {
			return setting(line, form.get("settingType"), form.get("value"));
		}
		if ((m = match("(cancel|reactivate|downgrade)-plan/([^/]+)", action)) != null) {
			return changePlan(line, m.group(1), m.group(2));
		}
		throw new Refused(404, "Not found", "Unknown request " + route);
	}

	// --- sign-in and sessions

	private AuthResponse signIn(Map<String, String> form) throws Refused, IOException {
		String mobile = form.get("mobileNo");
		String password = form.get("password");
		if (isEmpty(mobile) || isEmpty(password)) {
			throw new Refused(400, "Sign in failed", "Please enter your mobile number and password.");
		}
		for (Account account : data.accounts) {
			for (Line line : account.lines) {
				if (line.phone.getPhoneNumber().replace(" ", "").equals(mobile.replace(" ", ""))
						&& account.password.equals(password)) {
					String session = UUID.randomUUID().toString();
					sessions.put(session, account);
					sessionExpiry.put(session, System.currentTimeMillis() + SESSION_MILLIS);
					AuthResponse r = new AuthResponse();
					r.setClient(client(account));
					r.setFeedbackEmail("feedback@draviria.example");
					r.setSession(session);
					r.setSessionExpiration(new Date(sessionExpiry.get(session)));
					return r;
				}
			}
		}
		throw new Refused(401, "Sign in failed", "The mobile number or password is incorrect.");
	}

	private Account session(String session) throws Refused {
		Long expiry = session == null ? null : sessionExpiry.get(session);
		if (expiry == null || expiry < System.currentTimeMillis()) {
			throw new Refused(401, "Session expired", "Your session has expired. Please sign in again.");
		}
		sessionExpiry.put(session, System.currentTimeMillis() + SESSION_MILLIS);
		return sessions.get(session);
	}

	private void owned(Account account, String clientId) throws Refused {
		if (!account.client.getClientId().equals(clientId)) {
			throw new Refused(403, "Not allowed", "This account is not yours.");
		}
	}

	private Line line(Account account, String phoneId) throws Refused {
		for (Line line : account.lines) {
			if (line.phone.getPhoneId().equals(phoneId)) {
				return line;
			}
		}
		throw new Refused(403, "Not allowed", "This SIM is not on your account.");
	}

	// --- the client as the app sees it

	/** The client with its phones; balances are left out and fetched on their own. */
	private Client client(Account account) throws IOException {
		Client client = mapper.readValue(mapper.writeValueAsBytes(account.client), Client.class);
		List<Phone> phones = new ArrayList<Phone>();
		for (Line line : account.lines) {
			Phone phone = mapper.readValue(mapper.writeValueAsBytes(line.phone), Phone.class);
			phone.setProductPlan(plan(line, line.plan));
			phone.setDataProductPlan(line.dataPack == null ? null : plan(line, line.dataPack));
			List<ProductPlan> available = new ArrayList<ProductPlan>();
			for (String id : line.available) {
				available.add(plan(null, id));
			}
			phone.setAvailablePlans(available);
			phone.setSettingGroups(settingGroups(line));
			phones.add(phone);
		}
		client.setPhones(phones);
		return client;
	}

	/** A copy of the plan; for a line's own plan with its renewal, cancellation and downgrade. */
	private ProductPlan plan(Line line, String id) {
		ProductPlan source = null;
		for (ProductPlan p : all()) {
			if (p.getProductPlanId().equals(id)) {
				source = p;
			}
		}
		if (source == null) {
			return null;
		}
		try {
			ProductPlan plan = mapper.readValue(mapper.writeValueAsBytes(source), ProductPlan.class);
			plan.setRateCardURL(absolute(plan.getRateCardURL()));
			plan.setTermsAndConditionsURLPrePaid(base + "/terms/" + id + "-prepaid.html");
			plan.setTermsAndConditionsURLPostPaid(base + "/terms/" + id + "-postpaid.html");
			if (plan.getDowngradePlans() != null) {
				List<ProductPlan> downgrades = new ArrayList<ProductPlan>();
				for (ProductPlan d : plan.getDowngradePlans()) {
					downgrades.add(plan(null, d.getProductPlanId()));
				}
				plan.setDowngradePlans(downgrades);
			}
			if (line != null) {
				plan.setRenewExpiryDate(new Date(System.currentTimeMillis() + line.renewsInDays * DAY));
				Boolean renews = id.equals(line.plan) ? line.planRenews : line.dataPackRenews;
				if (renews != null) {
					plan.setAutoRenewal(renews);
				}
				if (id.equals(line.plan) && line.pendingDowngrade != null) {
					plan.setPendingDowngrade(plan(null, line.pendingDowngrade));
				}
			}
			return plan;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private List<ProductPlan> all() {
		List<ProductPlan> all = new ArrayList<ProductPlan>(data.plans);
		all.addAll(data.dataPacks);
		return all;
	}

	private boolean isDataPack(String id) {
		for (ProductPlan p : data.dataPacks) {
			if (p.getProductPlanId().equals(id)) {
				return true;
			}
		}
		return false;
	}

	private List<SettingGroup> settingGroups(Line line) {
		List<SettingGroup> groups = new ArrayList<SettingGroup>();
		for (SettingGroupEnum sge : SettingGroupEnum.values()) {
			SettingGroup group = SettingGroupEnum.getSettingGroup(sge);
			List<Setting> settings = new ArrayList<Setting>();
			for (SettingEnum se : SettingEnum.values()) {
				if (se.getGroup() == sge) {
					Setting setting = SettingEnum.getSetting(se);
					setting.setSettingType(se);
					setting.setValue(value(line, se));
					settings.add(setting);
				}
			}
			group.setSettings(settings);
			groups.add(group);
		}
		return groups;
	}

	private String value(Line line, SettingEnum se) {
		if (se == SettingEnum.PHONE_NAME) {
			return line.phone.getNameLabel() == null ? "" : line.phone.getNameLabel();
		}
		String value = line.settings.get(se.name());
		if (value != null) {
			return value;
		}
		return se.getType() == SettingTypeEnum.DOLLARS ? se.getAvailableValues().get(0) : "false";
	}

	private Balance balance(Line line) {
		Balance b = new Balance();
		b.setPhoneId(line.phone.getPhoneId());
		b.setBalance(line.balance);
		b.setRemainingData(line.remainingData);
		if (line.balanceExpiresInDays != null) {
			b.setExpiryDate(new Date(System.currentTimeMillis() + line.balanceExpiresInDays * DAY));
		}
		return b;
	}

	// --- actions

	private APIResponse verifyVoucher(String code, boolean unlimitedOnly) throws Refused {
		Voucher voucher = voucher(code);
		if (unlimitedOnly && voucher.planId == null) {
			return answer(false, "Voucher", "This voucher can only be used for credit, not for an unlimited plan.");
		}
		APIResponse r = answer(true, "Voucher", "The voucher is valid.");
		r.setVoucherAmount(voucher.amount);
		return r;
	}

	private APIResponse buyPlan(Account account, Line line, String planId, String code) throws Refused {
		ProductPlan plan = plan(null, planId);
		if (plan == null || !line.available.contains(planId)) {
			throw new Refused(400, "Buy plan", "This plan is not available for your SIM.");
		}
		BigDecimal cost = new BigDecimal(plan.getPrice());
		Voucher voucher = code == null ? null : voucher(code);
		if (voucher != null) {
			cost = voucher.planId != null ? BigDecimal.ZERO : cost.subtract(new BigDecimal(voucher.amount));
		}
		BigDecimal balance = new BigDecimal(line.balance);
		String paidBy;
		if (account.client.isPostPaid()) {
			paidBy = "It will appear on your next bill.";
		} else if (cost.signum() <= 0) {
			line.balance = balance.subtract(cost).setScale(2).toPlainString();
			paidBy = "It was paid by your voucher.";
		} else if (balance.compareTo(cost) >= 0) {
			line.balance = balance.subtract(cost).setScale(2).toPlainString();
			paidBy = "$" + cost.setScale(2).toPlainString() + " was taken from your balance.";
		} else if (account.client.getPaymentAccount().getAccountType() == PaymentAccountTypeEnum.BPAY) {
			return answer(false, "Buy plan", "Your balance does not cover this plan. Please recharge by BPAY first.");
		} else {
			paidBy = "$" + cost.setScale(2).toPlainString() + " was charged to your payment method.";
		}
		if (voucher != null) {
			voucher.used = true;
		}
		if (isDataPack(planId)) {
			line.dataPack = planId;
			line.dataPackRenews = null;
		} else {
			line.plan = planId;
			line.planRenews = null;
			line.pendingDowngrade = null;
			line.renewsInDays = plan.getPeriod();
		}
		addData(line, plan);
		return answer(true, "Thank you", "You now have " + plan.getName() + ". " + paidBy);
	}

	/** A new plan or pack brings its data, up to what the SIM's plan and pack include together. */
	private void addData(Line line, ProductPlan plan) {
		int allowance = plan(null, line.plan).getDataIncluded()
				+ (line.dataPack == null ? 0 : plan(null, line.dataPack).getDataIncluded());
		line.remainingData = Math.min(line.remainingData + plan.getDataIncluded(), allowance);
	}

	private APIResponse recharge(Account account, Line line, int credit, String pin) throws Refused {
		if (account.client.getPaymentAccount().getAccountType() == PaymentAccountTypeEnum.BPAY) {
			throw new Refused(400, "Recharge", "Please recharge by BPAY.");
		}
		if (pin == null || !pin.equals(line.phone.getPin())) {
			throw new Refused(403, "Recharge", "The PIN of this SIM does not match.");
		}
		line.balance = new BigDecimal(line.balance).add(new BigDecimal(credit)).setScale(2).toPlainString();
		return answer(true, "Recharge", "$" + credit + " has been added. Your balance is now $" + line.balance + ".");
	}

	private APIResponse rechargeVoucher(Line line, String code, boolean confirmed) throws Refused {
		Voucher voucher = voucher(code);
		if (voucher.planId != null) {
			ProductPlan plan = plan(null, voucher.planId);
			if (!confirmed) {
				APIResponse q = answer(false, "Switch plan?", "This voucher switches your SIM to " + plan.getName()
						+ ". Do you want to continue?");
				q.setUnlimitedVoucherSwitchQ(true);
				return q;
			}
			voucher.used = true;
			line.plan = voucher.planId;
			line.planRenews = null;
			line.pendingDowngrade = null;
			line.renewsInDays = plan.getPeriod();
			addData(line, plan);
			APIResponse r = answer(true, "Voucher redeemed", "Your SIM is now on " + plan.getName() + ".");
			r.setVoucherAmount(voucher.amount);
			return r;
		}
		voucher.used = true;
		line.balance = new BigDecimal(line.balance).add(new BigDecimal(voucher.amount)).setScale(2).toPlainString();
		APIResponse r = answer(true, "Voucher redeemed", "$" + voucher.amount + " has been added. Your balance is now $"
				+ line.balance + ".");
		r.setVoucherAmount(voucher.amount);
		return r;
	}

	private Voucher voucher(String code) throws Refused {
		if (isEmpty(code)) {
			throw new Refused(400, "Voucher", "Please enter a voucher code.");
		}
		for (Voucher v : data.vouchers) {
			if (v.code.equals(code.trim())) {
				if (v.used) {
					throw new Refused(400, "Voucher", "This voucher has already been used.");
				}
				return v;
			}
		}
		throw new Refused(400, "Voucher", "The voucher " + code + " is not valid.");
	}

	private UsageResponse usage(Line line, long dateMillis) {
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(dateMillis);
		Map<UsageRecordEnum, UsageRecordSummary> byType = new LinkedHashMap<UsageRecordEnum, UsageRecordSummary>();
		for (Usage u : line.usage) {
			Calendar when = Calendar.getInstance();
			when.add(Calendar.DAY_OF_MONTH, -u.daysAgo);
			String[] hm = u.at.split(":");
			when.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
			when.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
			when.set(Calendar.SECOND, 0);
			if (when.get(Calendar.YEAR) != day.get(Calendar.YEAR)
					|| when.get(Calendar.DAY_OF_YEAR) != day.get(Calendar.DAY_OF_YEAR)) {
				continue;
			}
			UsageRecord r = new UsageRecord();
			r.setType(u.getType());
			r.setTime(when.getTime());
			r.setQuantity(u.getQuantity());
			r.setCost(u.getCost());
			r.setShowCost(u.isShowCost());
			r.setDescription(u.getDescription());
			r.setDestination(u.getDestination());
			UsageRecordSummary s = byType.get(u.getType());
			if (s == null) {
				s = new UsageRecordSummary();
				s.setType(u.getType());
				s.setName(u.getType().getName());
				s.setUsageRecords(new ArrayList<UsageRecord>());
				byType.put(u.getType(), s);
			}
			s.getUsageRecords().add(r);
		}
		for (UsageRecordSummary s : byType.values()) {
			int total = 0;
			for (UsageRecord r : s.getUsageRecords()) {
				total += r.getQuantity();
			}
			if (s.getType() == UsageRecordEnum.CALL) {
				s.setQuantity(String.format("%d:%02d", total / 60, total % 60));
			} else if (s.getType() == UsageRecordEnum.DATA) {
				s.setQuantity(Math.round(total / 1024f) + "MB");
			} else {
				s.setQuantity(String.valueOf(total));
			}
		}
		UsageResponse r = new UsageResponse();
		r.setUsageRecordSummaries(new ArrayList<UsageRecordSummary>(byType.values()));
		return r;
	}

	private APIResponse setting(Line line, String type, String value) throws Refused {
		SettingEnum se;
		try {
			se = SettingEnum.valueOf(type);
		} catch (RuntimeException e) {
			throw new Refused(400, "Settings", "Unknown setting " + type + ".");
		}
		if (se == SettingEnum.PHONE_NAME) {
			if (value == null || value.trim().isEmpty() || value.length() > 20) {
				throw new Refused(400, "SIM name", "A SIM name needs 1 to 20 characters.");
			}
			line.phone.setNameLabel(value);
		} else if (se.getType() == SettingTypeEnum.DOLLARS && !se.getAvailableValues().contains(value)
				|| se.getType() == SettingTypeEnum.TOGGLE && !"true".equals(value) && !"false".equals(value)) {
			throw new Refused(400, se.getName(), value + " is not an allowed value.");
		} else {
			line.settings.put(se.name(), value);
		}
		return answer(true, "Settings", se.getName() + " changed.");
	}

	private APIResponse changePlan(Line line, String change, String planId) throws Refused {
		if (change.equals("downgrade")) {
			ProductPlan current = plan(line, line.plan);
			for (ProductPlan p : current.getDowngradePlans() == null ? new ArrayList<ProductPlan>()
					: current.getDowngradePlans()) {
				if (p.getProductPlanId().equals(planId)) {
					line.pendingDowngrade = planId;
					return answer(true, "Downgrade", "Your plan changes to " + p.getName() + " when it renews.");
				}
			}
			return answer(false, "Downgrade", "Your plan cannot be downgraded to this plan.");
		}
		boolean cancel = change.equals("cancel");
		if (planId.equals(line.plan)) {
			line.planRenews = !cancel;
		} else if (planId.equals(line.dataPack)) {
			line.dataPackRenews = !cancel;
		} else {
			throw new Refused(400, "My Plan", "This plan is not on your SIM.");
		}
		return answer(true, cancel ? "Cancelled" : "Re-activated", cancel ? "Your plan will not renew."
				: "Your plan will renew again.");
	}

	private InvoiceResponse invoice(Account account, String invoiceId) throws Refused {
		for (Invoice invoice : account.invoices == null ? new ArrayList<Invoice>() : account.invoices) {
			if (invoice.getInvoiceNumber().equals(invoiceId)) {
				InvoiceResponse r = new InvoiceResponse();
				r.setPdfData(Base64.getEncoder().encodeToString(pdf("Invoice " + invoiceId + " for "
						+ account.client.getFirstName() + " " + account.client.getLastName())));
				return r;
			}
		}
		throw new Refused(404, "Invoices", "No invoice " + invoiceId + ".");
	}

	/** A one-page PDF showing one line of text. */
	static byte[] pdf(String text) {
		String stream = "BT /F1 18 Tf 72 720 Td (" + text.replace("(", "[").replace(")", "]") + ") Tj ET";
		String[] objects = {
				"<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R"
						+ " /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		List<Integer> offsets = new ArrayList<Integer>();
		for (int i = 0; i < objects.length; i++) {
			offsets.add(pdf.length());
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int xref = pdf.length();
		pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets) {
			pdf.append(String.format("%010d 00000 n \n", offset));
		}
		pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
				.append(xref).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	// --- the widget's backends

	/** The account as a JSON:API document: its services, their subscriptions and products included. */
	private Map<String, Object> mobileAccount(String accountId, String statuses, String authorization) throws Refused {
		Object[] token = authorization == null || !authorization.startsWith("Bearer ") ? null
				: accessTokens.get(authorization.substring(7));
		if (token == null || (Long) token[1] < System.currentTimeMillis()) {
			throw new Refused(401, "Unauthorized", "The access token is not valid.");
		}
		Map<String, Object> account = (Map<String, Object>) token[0];
		if (!account.get("id").equals(accountId)) {
			throw new Refused(403, "Forbidden", "This account is not yours.");
		}
		List<Object> included = new ArrayList<Object>();
		List<Object> serviceRefs = new ArrayList<Object>();
		List<String> products = new ArrayList<String>();
		for (Map<String, Object> service : list(account.get("services"))) {
			Object status = service.containsKey("status") ? service.get("status") : "active";
			if (statuses != null && !Arrays.asList(statuses.split(",")).contains(status)) {
				continue;
			}
			String serviceId = (String) service.get("id");
			String subscriptionId = serviceId + "-SUB";
			Map<String, Object> product = (Map<String, Object>) service.get("product");
			String productId = (String) product.get("id");
			serviceRefs.add(ref(serviceId, "services"));
			Map<String, Object> subscriptions = new LinkedHashMap<String, Object>();
			subscriptions.put("data", Arrays.asList(ref(subscriptionId, "subscriptions")));
			included.add(resource(serviceId, "services", attributes(service), "subscriptions", subscriptions));
			Map<String, Object> subscription = attributes((Map<String, Object>) service.get("subscription"));
			subscription.put("primary-subscription", true);
			subscription.put("name", product.get("name"));
			Map<String, Object> productRel = new LinkedHashMap<String, Object>();
			productRel.put("data", ref(productId, "products"));
			included.add(resource(subscriptionId, "subscriptions", subscription, "product", productRel));
			if (!products.contains(productId)) {
				products.add(productId);
				included.add(resource(productId, "products", attributes(product), null, null));
			}
		}
		Map<String, Object> accountAttributes = new LinkedHashMap<String, Object>();
		accountAttributes.put("payment-type", "prepaid");
		Map<String, Object> services = new LinkedHashMap<String, Object>();
		services.put("data", serviceRefs);
		Map<String, Object> document = new LinkedHashMap<String, Object>();
		document.put("data", resource(accountId, "accounts", accountAttributes, "services", services));
		document.put("included", included);
		return document;
	}

	/** A new access and refresh token for the refresh token this server issued; the old one is spent. */
	private Map<String, Object> refreshToken(Map<String, Object> request, String clientId) throws Refused {
		if (!mobile.get("clientId").equals(clientId)) {
			throw new Refused(401, "invalid_client", "Unknown client " + clientId + ".");
		}
		if (!"refresh_token".equals(request.get("grant_type"))) {
			throw new Refused(400, "unsupported_grant_type", "Only the refresh_token grant is supported.");
		}
		Map<String, Object> account = refreshTokens.remove(request.get("refresh_token"));
		if (account == null) {
			throw new Refused(400, "invalid_grant", "The refresh token is not valid.");
		}
		long now = System.currentTimeMillis();
		String accessToken = "at-" + UUID.randomUUID();
		String refreshToken = "rt-" + UUID.randomUUID();
		accessTokens.put(accessToken, new Object[] { account, now + 3600 * 1000L });
		refreshTokens.put(refreshToken, account);
		Map<String, Object> ids = new LinkedHashMap<String, Object>();
		ids.put("mobile_customer_id", account.get("id"));
		ids.put("last_logged_in_msn", account.get("lastLoggedInMsn"));
		Map<String, Object> owner = new LinkedHashMap<String, Object>();
		owner.put("id", account.get("id"));
		owner.put("attributes", ids);
		Map<String, Object> token = new LinkedHashMap<String, Object>();
		token.put("access_token", accessToken);
		token.put("refresh_token", refreshToken);
		token.put("token_type", "bearer");
		token.put("created_at", now / 1000);
		token.put("expires_in", 3600);
		token.put("resource_owner", owner);
		return token;
	}

	/** The attributes of a shipped resource: nested ones and its id left out, "...-in-days" as dates. */
	private static Map<String, Object> attributes(Map<String, Object> source) {
		Map<String, Object> attributes = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> e : source.entrySet()) {
			if (e.getKey().endsWith("-in-days")) {
				attributes.put(e.getKey().substring(0, e.getKey().length() - 8), new java.text.SimpleDateFormat("yyyy-MM-dd")
						.format(new Date(System.currentTimeMillis() + ((Number) e.getValue()).longValue() * DAY)));
			} else if (!e.getKey().equals("id") && !(e.getValue() instanceof Map)) {
				attributes.put(e.getKey(), e.getValue());
			}
		}
		return attributes;
	}

	private static Map<String, Object> ref(String id, String type) {
		Map<String, Object> ref = new LinkedHashMap<String, Object>();
		ref.put("id", id);
		ref.put("type", type);
		return ref;
	}

	private static Map<String, Object> resource(String id, String type, Map<String, Object> attributes, String relationship,
			Object related) {
		Map<String, Object> resource = ref(id, type);
		resource.put("attributes", attributes);
		if (relationship != null) {
			Map<String, Object> relationships = new LinkedHashMap<String, Object>();
			relationships.put(relationship, related);
			resource.put("relationships", relationships);
		}
		return resource;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> list(Object value) {
		return (List<Map<String, Object>>) value;
	}

	// --- pages

	private void page(HttpExchange ex, String path) throws IOException, Refused {
		String html;
		if (path.equals("/ratecard.html")) {
			html = "<html><body><h1>Rate card</h1><p>Calls 90c a minute, SMS 25c, data 10c a MB.</p></body></html>";
		} else {
			Matcher m = match("/terms/(.+)-(prepaid|postpaid)\\.html", path);
			ProductPlan plan = m == null ? null : plan(null, m.group(1));
			if (plan == null) {
				throw new Refused(404, "Not found", "No terms at " + path);
			}
			html = "<html><body><h1>" + plan.getName() + "</h1><p>$" + plan.getPrice() + " for " + plan.getPeriod()
					+ " days, " + m.group(2) + ".</p><p>By buying you agree to the <a href=\"" + base
					+ "/terms/full.html\">Terms and Conditions</a></p></body></html>";
		}
		byte[] body = html.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	// --- plumbing

	private APIResponse answer(boolean successful, String subject, String message) {
		APIResponse r = new APIResponse();
		r.setSuccessful(successful);
		r.setSubject(subject);
		r.setMessage(message);
		return r;
	}

	private void json(HttpExchange ex, int status, Object body) throws IOException {
		byte[] bytes = mapper.writeValueAsBytes(body);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String absolute(String url) {
		return url != null && url.startsWith("/") ? base + url : url;
	}

	private static Matcher match(String regex, String text) {
		Matcher m = Pattern.compile(regex).matcher(text);
		return m.matches() ? m : null;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static Map<String, String> parse(String encoded) {
		Map<String, String> map = new HashMap<String, String>();
		if (encoded == null || encoded.isEmpty()) {
			return map;
		}
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return map;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		return in.readAllBytes();
	}
}
