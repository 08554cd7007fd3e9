/*
 * Stand-in for the app's backend server (accounts, codes, balance, rates, packs, payments,
 * numbers), for the start command and tests. A small in-memory HTTP server on 127.0.0.1 that
 * answers the paths of ApiConfig with the JSON the app parses, each answer computed from the
 * request and the server's state, seeded from backend/seed.json. The codes it "sends" by SMS or
 * missed call are printed and can be read back. Card charges answer unpaid unless a test's own
 * call to setChargesPay(true) lets them pay.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public final class BackendServer {

    private static final String WEB = "/flexibeta/webServices/";

    private final HttpServer server;
    private final Map<String, Page> pages = new HashMap<>();
    private final Random random = new Random();
    private boolean chargesPay;

    // Plain data of the seed (version, vouchers, promo codes, credits, packs, rates, numbers...)
    private JSONObject seed;
    // What requests change, by mobile number unless said
    private final Map<String, Account> accounts = new HashMap<>();
    private final Set<String> usedVouchers = new HashSet<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> apiKeys = new HashMap<>();
    private final Map<String, String> callers = new HashMap<>();
    private final Map<String, String> devices = new HashMap<>();
    private final Map<String, String> cards = new HashMap<>();
    private final List<Subscription> subscriptions = new ArrayList<>();
    private int nextAccountId;
    private int nextSubscriptionId;

    private static final class Account {
        final String id;
        final String countryCode;
        String device;
        BigDecimal balance;
        String token;
        String autoDebit = "0";
        final List<JSONObject> history = new ArrayList<>();
        final Set<String> promos = new HashSet<>();
        final Map<String, JSONObject> plans = new LinkedHashMap<>();

        Account(String id, String countryCode, String device, BigDecimal balance) {
            this.id = id;
            this.countryCode = countryCode;
            this.device = device;
            this.balance = balance;
        }
    }

    private static final class Subscription {
        final String id;
        final String accountId;
        final JSONObject number;
        LocalDate expiry;

        Subscription(String id, String accountId, JSONObject number, LocalDate expiry) {
            this.id = id;
            this.accountId = accountId;
            this.number = number;
            this.expiry = expiry;
        }
    }

    /** One path's answer to a request's query parameters. */
    private interface Page {
        JSONObject answer(Map<String, String> q) throws JSONException;
    }

    private BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        pages.put("/demo-account/buddy/master/baseurl.json",
                q -> new JSONObject().put("baseURL", url()).put("version", seed.getInt("version")));
        pages.put("/sendSMS.php", this::signUp);
        pages.put("/serviceCode_v2.php", this::serviceCode);
        pages.put("/rechargeVoucher.php", this::voucher);
        pages.put("/rechargeHistory.php", this::history);
        pages.put("/subscriberInfo.php", this::subscriber);
        pages.put("/frendyTransfer.php", this::transfer);
        pages.put("/frendyStripe.php", this::stripe);
        pages.put(WEB + "promoSignUp.json", this::promo);
        pages.put(WEB + "fetchMyPlanHistory.json", this::myPlans);
        pages.put(WEB + "fetchPacksAndDeals.json", q -> packsAndDeals(packs(q.get("userCountryCode"), null)));
        pages.put(WEB + "fetchPacksAndDealsByCountry.json",
                q -> packsAndDeals(packs(q.get("userCountryCode"), q.get("countryCode"))));
        pages.put(WEB + "fetchAllPacksAndDeals.json", q -> packCounts(packs(q.get("userCountryCode"), null)));
        pages.put(WEB + "changeAutoDebit.json", this::changeAutoDebit);
        pages.put(WEB + "deactivatePlan.json", this::deactivatePlan);
        pages.put(WEB + "checkPlanActivation.json", this::checkPlan);
        pages.put(WEB + "rechargePackAndDeal.json", this::buyPack);
        pages.put(WEB + "getDidCountryList.json",
                q -> web("success", "").put("data", seed.getJSONArray("didCountries")));
        pages.put(WEB + "generateNumbers.json", this::freeNumbers);
        pages.put(WEB + "purchaseDidCheck.json", this::checkNumber);
        pages.put(WEB + "purchaseDid.json", this::buyNumber);
        pages.put(WEB + "didSubscriptionList.json", this::subscriptionList);
        pages.put(WEB + "didRenewal.json", this::renew);
        pages.put(WEB + "didUnSubscribe.json", this::unsubscribe);
        pages.put(WEB + "getAccountRates.json", this::accountRate);
        pages.put(WEB + "getCallInfo.json", this::callInfo);
    }

    /** Binds 127.0.0.1 on a free port, loads the seed and starts answering. */
    public static BackendServer start() {
        try {
            BackendServer backend = new BackendServer();
            backend.reset();
            backend.server.start();
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Forgets every change and reloads the seed; charges go back to unpaid. */
    public synchronized void reset() {
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            accounts.clear();
            usedVouchers.clear();
            codes.clear();
            apiKeys.clear();
            callers.clear();
            devices.clear();
            cards.clear();
            subscriptions.clear();
            nextAccountId = 1;
            nextSubscriptionId = 1;
            chargesPay = false;
            JSONArray list = seed.getJSONArray("accounts");
            for (int i = 0; i < list.length(); i++) {
                JSONObject a = list.getJSONObject(i);
                accounts.put(a.getString("mobile"), new Account(a.getString("accountId"),
                        a.getString("countryCode"), a.getString("device"), new BigDecimal(a.getString("balance"))));
                nextAccountId = Math.max(nextAccountId, Integer.parseInt(a.getString("accountId")) + 1);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("backend/seed.json", e);
        }
    }

    public synchronized void setChargesPay(boolean pay) {
        chargesPay = pay;
    }

    /** The code last "sent" by SMS to this number, or null. */
    public synchronized String smsCode(String mobile) {
        return codes.get(mobile);
    }

    /** The caller number of the missed call last "placed" to this number, or null. */
    public synchronized String missedCallNumber(String mobile) {
        return callers.get(mobile);
    }

    public synchronized String balance(String mobile) {
        Account account = accounts.get(mobile);
        return account == null ? null : money(account.balance);
    }

    public synchronized String accountId(String mobile) {
        Account account = accounts.get(mobile);
        return account == null ? null : account.id;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body;
        try {
            body = answer(path, query(exchange.getRequestURI().getRawQuery()));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", path.equals("/getBalance.php")
                ? "text/plain; charset=utf-8" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    /** The body for a path, or null for an unknown path. */
    private synchronized String answer(String path, Map<String, String> q) throws JSONException {
        if (path.equals("/getBalance.php")) {
            String balance = balance(q.get("mobileNumber"));
            return balance == null ? "" : balance;
        }
        Page page = pages.get(path);
        return page == null ? null : page.answer(q).toString();
    }

    // Sign-up: one path; the parameters tell a code request from a verification

    private JSONObject signUp(Map<String, String> q) throws JSONException {
        String mobile = q.get("mobileNumber");
        String from = q.get("fromMobileNumber");
        if (q.containsKey("missCallOTP")) {
            String caller = callers.get(mobile);
            if (caller == null || !caller.substring(caller.length() - 5).equals(q.get("missCallOTP"))
                    || !apiKeys.get(mobile).equals(q.get("api_key"))) {
                return result("false", "Invalid code");
            }
            callers.remove(mobile);
            apiKeys.remove(mobile);
            return verified(mobile, from);
        }
        if (q.containsKey("smsOTP")) {
            String otp = q.get("smsOTP");
            if (otp.equals("AutoMobile")) {
                if (!accounts.containsKey(from != null ? from : mobile)) {
                    return result("false", "Number not registered");
                }
            } else if (otp.equals(codes.get(mobile))) {
                codes.remove(mobile);
            } else {
                return result("false", "Invalid code");
            }
            return verified(mobile, from);
        }
        String type = String.valueOf(q.get("requestType"));
        if (type.equals("generate")) {
            Account account = accounts.get(mobile);
            if (account != null && account.device.equals(q.get("deviceID"))) {
                return new JSONObject().put("status", "true").put("imei", "pass").put("accountId", account.id);
            }
            devices.put(mobile, q.get("deviceID"));
            sendCode(mobile);
            return new JSONObject().put("status", "true").put("imei", "fail").put("accountId", "");
        }
        if (type.equals("resend")) {
            sendCode(mobile);
            return keyReply(mobile);
        }
        if (type.equals("missed_call")) {
            String caller = "+" + seed.getString("missedCallPrefix") + String.format("%05d", random.nextInt(100000));
            callers.put(mobile, caller);
            System.out.println("Missed call to +" + mobile + " from " + caller);
            return keyReply(mobile);
        }
        return result("false", "Unknown request type");
    }

    private void sendCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        System.out.println("SMS to +" + mobile + ": " + code);
    }

    /** The sign-up key of this number and the digits its missed call comes from. */
    private JSONObject keyReply(String mobile) throws JSONException {
        String key = apiKeys.computeIfAbsent(mobile, m -> String.format("%016x", random.nextLong()));
        return new JSONObject().put("status", "true").put("api_key", key)
                .put("otp_start", seed.getString("missedCallPrefix"));
    }

    /** A verified number gets its account: moved from fromMobile when porting, made when new. */
    private JSONObject verified(String mobile, String fromMobile) throws JSONException {
        Account account = fromMobile == null ? null : accounts.remove(fromMobile);
        if (account == null) {
            account = accounts.get(mobile);
        }
        if (account == null) {
            account = new Account(String.valueOf(nextAccountId++), "", "", BigDecimal.ZERO);
        }
        accounts.put(mobile, account);
        String device = devices.remove(mobile);
        if (device != null) {
            account.device = device;
        }
        return new JSONObject().put("status", "true").put("accountId", account.id);
    }

    // Account, balance and credits

    private JSONObject serviceCode(Map<String, String> q) throws JSONException {
        if (!accounts.containsKey(q.get("mobileNumber"))) {
            return result("false", "Unknown number");
        }
        return new JSONObject(seed.getJSONObject("settings").toString())
                .put("status", "true").put("didStatus", "false");
    }

    private JSONObject voucher(Map<String, String> q) throws JSONException {
        Account account = accounts.get(q.get("mobileNumber"));
        String voucher = q.get("voucher");
        JSONObject vouchers = seed.getJSONObject("vouchers");
        if (account == null || voucher == null || !vouchers.has(voucher) || !usedVouchers.add(voucher)) {
            return result("false", "Invalid voucher");
        }
        BigDecimal value = new BigDecimal(vouchers.getString(voucher));
        credit(account, value, "Voucher");
        return result("true", "Voucher redeemed: " + money(value) + " credits added");
    }

    private JSONObject promo(Map<String, String> q) throws JSONException {
        Account account = byId(q.get("account_id"));
        String code = q.get("promo_code");
        JSONObject promos = seed.getJSONObject("promoCodes");
        if (account == null || code == null || !promos.has(code) || !account.promos.add(code)) {
            return web("Failed", "Invalid promo code");
        }
        BigDecimal value = new BigDecimal(promos.getString(code));
        account.balance = account.balance.add(value);
        return web("success", "Promo code applied: " + money(value) + " credits added");
    }

    private JSONObject history(Map<String, String> q) throws JSONException {
        Account account = byId(q.get("accountId"));
        if (account == null) {
            return result("false", "Unknown account");
        }
        return result("true", "").put("history", new JSONArray(account.history));
    }

    private JSONObject subscriber(Map<String, String> q) throws JSONException {
        Account account = accounts.get(q.get("mobileNumber"));
        if (account == null) {
            return result("false", "Unknown number");
        }
        account.token = q.get("firebaseToken");
        return result("true", "Subscriber updated");
    }

    private JSONObject transfer(Map<String, String> q) throws JSONException {
        Account from = byId(q.get("fromAccount"));
        Account to = accounts.get(q.get("toNumber"));
        BigDecimal amount = amount(q.get("amount"));
        if (from == null) {
            return result("false", "Unknown account");
        }
        if (amount == null) {
            return result("false", "Enter an amount above zero");
        }
        if (from.balance.compareTo(amount) < 0) {
            return result("false", "Insufficient balance");
        }
        if (to == null) {
            return result("false", "+" + q.get("toNumber") + " is not registered");
        }
        from.balance = from.balance.subtract(amount);
        to.balance = to.balance.add(amount);
        return result("true", "Transferred " + money(amount) + " credits to +" + q.get("toNumber"));
    }

    private JSONObject stripe(Map<String, String> q) throws JSONException {
        String mobile = q.get("mobileNumber");
        if ("true".equals(q.get("deleteCard"))) {
            cards.remove(mobile);
            return result("true", "Card deleted");
        }
        if (!q.containsKey("accountId")) {
            if (q.containsKey("credits")) {
                JSONArray list = new JSONArray();
                JSONArray credits = seed.getJSONArray("credits");
                for (int i = 0; i < credits.length(); i++) {
                    BigDecimal value = new BigDecimal(credits.getString(i));
                    list.put(new JSONObject().put("credits", value.toPlainString())
                            .put("localPrice", price(q.get("countryCode"), value)));
                }
                return result("true", "").put("credits", list);
            }
            if (q.containsKey("stripeToken")) {
                cards.put(mobile, q.get("stripeToken"));
                return result("true", "Card saved");
            }
            return result("false", "Unknown request");
        }
        Account account = byId(q.get("accountId"));
        BigDecimal credits = amount(q.get("credits"));
        if (account == null) {
            return result("false", "Unknown account");
        }
        if (credits == null) {
            return result("false", "Choose an amount of credits");
        }
        String declined = charge(q);
        if (declined != null) {
            return result("false", declined);
        }
        credit(account, credits, "Card payment");
        return result("true", "Payment successful: " + credits.toPlainString() + " credits added")
                .put("accountCredit", "true");
    }

    /**
     * Charges the card of the request: the new one (stripeToken) or the number's saved one.
     * Returns null when paid, else why not; a paid new card is kept when stripeSaveCard is "true".
     */
    private String charge(Map<String, String> q) {
        String mobile = q.get("mobileNumber");
        if (!q.containsKey("stripeToken") && !cards.containsKey(mobile)) {
            return "No saved card";
        }
        if (!chargesPay) {
            return "Payment declined: card payments are not available";
        }
        if (q.containsKey("stripeToken") && "true".equals(q.get("stripeSaveCard"))) {
            cards.put(mobile, q.get("stripeToken"));
        }
        return null;
    }

    private void credit(Account account, BigDecimal value, String description) throws JSONException {
        account.balance = account.balance.add(value);
        account.history.add(0, new JSONObject().put("date", LocalDate.now().toString())
                .put("amount", money(value)).put("description", description));
    }

    // Packs and deals, plans

    /** Packs callable from userCountryCode, to destination (or every destination when null). */
    private List<JSONObject> packs(String userCountryCode, String destination) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray packs = seed.getJSONArray("packs");
        for (int i = 0; i < packs.length(); i++) {
            JSONObject pack = packs.getJSONObject(i);
            JSONArray callers = pack.getJSONArray("caller_country");
            for (int j = 0; j < callers.length(); j++) {
                if (callers.getString(j).equals(userCountryCode)
                        && (destination == null || destination.equals(pack.getString("country_code")))) {
                    found.add(pack);
                }
            }
        }
        return found;
    }

    private JSONObject packsAndDeals(List<JSONObject> packs) throws JSONException {
        JSONArray special = new JSONArray();
        JSONArray deals = new JSONArray();
        for (JSONObject pack : packs) {
            (pack.getString("type").equals("deal") ? deals : special).put(pack);
        }
        return web("success", "").put("data", new JSONObject().put("special_packs", special).put("deals", deals));
    }

    private JSONObject packCounts(List<JSONObject> packs) throws JSONException {
        Map<String, int[]> counts = new LinkedHashMap<>();
        for (JSONObject pack : packs) {
            counts.computeIfAbsent(pack.getString("country_code"), c -> new int[2])
                    [pack.getString("type").equals("deal") ? 1 : 0]++;
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, int[]> entry : counts.entrySet()) {
            list.put(new JSONObject().put("country_code", entry.getKey())
                    .put("special_pack", entry.getValue()[0]).put("deal", entry.getValue()[1]));
        }
        return web("success", "").put("data", new JSONObject().put("country_code", list));
    }

    private JSONObject myPlans(Map<String, String> q) throws JSONException {
        Account account = byId(q.get("iaccount"));
        if (account == null) {
            return web("failed", "Unknown account");
        }
        return web("success", "").put("data", new JSONObject().put("autoDebit", account.autoDebit)
                .put("history", new JSONArray(account.plans.values())));
    }

    private JSONObject changeAutoDebit(Map<String, String> q) throws JSONException {
        Account account = byId(q.get("iaccount"));
        if (account == null) {
            return web("failed", "Unknown account");
        }
        boolean on = "1".equals(q.get("autoDebit")) || "true".equalsIgnoreCase(q.get("autoDebit"));
        account.autoDebit = on ? "1" : "0";
        return web("success", on ? "Auto debit is on" : "Auto debit is off");
    }

    private JSONObject deactivatePlan(Map<String, String> q) throws JSONException {
        Account account = byId(q.get("iaccount"));
        if (account == null || account.plans.remove(q.get("packId")) == null) {
            return web("failed", "No such plan");
        }
        return web("success", "Plan deactivated");
    }

    private JSONObject checkPlan(Map<String, String> q) throws JSONException {
        Account account = byId(q.get("iaccount"));
        if (account != null && account.plans.containsKey(q.get("packId"))) {
            return web("failed", "This plan is already active");
        }
        return web("success", "");
    }

    private JSONObject buyPack(Map<String, String> q) throws JSONException {
        Account account = byId(q.get("iaccount"));
        JSONObject pack = null;
        JSONArray packs = seed.getJSONArray("packs");
        for (int i = 0; i < packs.length(); i++) {
            if (packs.getJSONObject(i).getString("voucher_id").equals(q.get("packId"))) {
                pack = packs.getJSONObject(i);
            }
        }
        if (account == null) {
            return result("false", "Unknown account");
        }
        if (pack == null) {
            return result("false", "No such plan");
        }
        String declined = charge(q);
        if (declined != null) {
            return result("false", declined);
        }
        account.plans.put(pack.getString("voucher_id"), pack);
        if (q.containsKey("autoDebit")) {
            account.autoDebit = q.get("autoDebit");
        }
        return result("true", pack.getString("name") + " is active").put("accountCredit", "true");
    }

    // Virtual numbers

    private JSONObject freeNumbers(Map<String, String> q) throws JSONException {
        Account account = byId(q.get("account_id"));
        JSONArray list = new JSONArray();
        JSONArray numbers = seed.getJSONArray("numbers");
        for (int i = 0; i < numbers.length(); i++) {
            JSONObject number = numbers.getJSONObject(i);
            if (number.getString("country_id").equals(q.get("country_id")) && subscription(number) == null) {
                list.put(numberInfo(number, account));
            }
        }
        return web("success", "").put("data", list);
    }

    private JSONObject checkNumber(Map<String, String> q) throws JSONException {
        JSONObject number = number(q.get("number_id"));
        if (number == null || subscription(number) != null) {
            return web("failed", "This number is not available");
        }
        return web("success", "").put("data", numberInfo(number, byId(q.get("account_id"))));
    }

    private JSONObject buyNumber(Map<String, String> q) throws JSONException {
        Account account = byId(q.get("account_id"));
        JSONObject number = number(q.get("number_id"));
        if (account == null) {
            return result("false", "Unknown account");
        }
        if (number == null || subscription(number) != null) {
            return result("false", "This number is not available");
        }
        String declined = charge(q);
        if (declined != null) {
            return result("false", declined);
        }
        subscriptions.add(new Subscription(String.valueOf(nextSubscriptionId++), account.id, number,
                LocalDate.now().plusDays(30)));
        return result("true", number.getString("number") + " is now yours").put("accountCredit", "true");
    }

    private JSONObject subscriptionList(Map<String, String> q) throws JSONException {
        JSONArray list = new JSONArray();
        for (Subscription s : subscriptions) {
            if (s.accountId.equals(q.get("account_id"))) {
                list.put(new JSONObject().put("subscription_id", s.id).put("number", s.number.getString("number"))
                        .put("country_name", countryName(s.number.getString("country_id")))
                        .put("expiryDate", s.expiry.toString()).put("credits", s.number.getString("credits")));
            }
        }
        return web("success", "").put("data", list);
    }

    private JSONObject renew(Map<String, String> q) throws JSONException {
        Account account = byId(q.get("account_id"));
        Subscription s = subscription(q.get("account_id"), q.get("subscription_id"));
        if (account == null || s == null) {
            return web("failed", "No such subscription");
        }
        BigDecimal price = new BigDecimal(s.number.getString("credits"));
        if (account.balance.compareTo(price) < 0) {
            return web("failed", "Insufficient balance");
        }
        account.balance = account.balance.subtract(price);
        s.expiry = s.expiry.plusDays(30);
        return web("success", "Renewed until " + s.expiry);
    }

    private JSONObject unsubscribe(Map<String, String> q) throws JSONException {
        Subscription s = subscription(q.get("account_id"), q.get("subscription_id"));
        if (s == null) {
            return web("failed", "No such subscription");
        }
        subscriptions.remove(s);
        return web("success", "Number released");
    }

    private JSONObject number(String numberId) throws JSONException {
        JSONArray numbers = seed.getJSONArray("numbers");
        for (int i = 0; i < numbers.length(); i++) {
            if (numbers.getJSONObject(i).getString("number_id").equals(numberId)) {
                return numbers.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject numberInfo(JSONObject number, Account account) throws JSONException {
        return new JSONObject().put("number_id", number.getString("number_id"))
                .put("number", number.getString("number")).put("credits", number.getString("credits"))
                .put("localPrice", price(account == null ? null : account.countryCode,
                        new BigDecimal(number.getString("credits"))));
    }

    private Subscription subscription(JSONObject number) {
        for (Subscription s : subscriptions) {
            if (s.number.optString("number_id").equals(number.optString("number_id"))) {
                return s;
            }
        }
        return null;
    }

    private Subscription subscription(String accountId, String subscriptionId) {
        for (Subscription s : subscriptions) {
            if (s.accountId.equals(accountId) && s.id.equals(subscriptionId)) {
                return s;
            }
        }
        return null;
    }

    private String countryName(String countryId) throws JSONException {
        JSONArray countries = seed.getJSONArray("didCountries");
        for (int i = 0; i < countries.length(); i++) {
            if (countries.getJSONObject(i).getString("country_id").equals(countryId)) {
                return countries.getJSONObject(i).getString("country_name");
            }
        }
        return "";
    }

    // Rates and calls

    private JSONObject accountRate(Map<String, String> q) throws JSONException {
        Account account = byId(q.get("account_id"));
        BigDecimal rate = rate(q.get("mobile"));
        if (account == null) {
            return web("failed", "Unknown account");
        }
        if (rate == null) {
            return web("failed", "No rate for this number");
        }
        return web("success", "").put("data", new JSONObject().put("number", q.get("mobile"))
                .put("rate", money(rate)).put("balance", money(account.balance))
                .put("balanceMinutes", account.balance.divide(rate, 0, RoundingMode.DOWN).toPlainString())
                .put("tenCreditMinutes", BigDecimal.TEN.divide(rate, 0, RoundingMode.DOWN).toPlainString()));
    }

    /** A connected call: its first minute is charged at the rate of the number called. */
    private JSONObject callInfo(Map<String, String> q) throws JSONException {
        Account account = accounts.get(q.get("accountId"));
        String called = q.get("mobile_number");
        BigDecimal rate = rate(called);
        if (!"CONNECTED".equals(q.get("call_state"))) {
            return web("failed", "Unknown call state");
        }
        if (account == null) {
            return web("failed", "Unknown number");
        }
        if (rate == null) {
            return web("failed", "No rate for this number");
        }
        account.balance = account.balance.subtract(rate);
        return web("success", "").put("data", new JSONObject().put("duration", "1").put("calledNumber", called)
                .put("callCost", money(rate)).put("balance", money(account.balance))
                .put("flashMessage", "Thank you for calling"));
    }

    /** The rate of the longest prefix that matches the number (its digits, without a leading 00). */
    private BigDecimal rate(String number) throws JSONException {
        String digits = number == null ? "" : number.replaceAll("\\D", "").replaceFirst("^00", "");
        JSONObject rates = seed.getJSONObject("rates");
        for (int n = digits.length(); n > 0; n--) {
            if (rates.has(digits.substring(0, n))) {
                return new BigDecimal(rates.getString(digits.substring(0, n)));
            }
        }
        return null;
    }

    // Helpers

    private Account byId(String accountId) {
        for (Account account : accounts.values()) {
            if (account.id.equals(accountId)) {
                return account;
            }
        }
        return null;
    }

    /** A positive amount, or null. */
    private static BigDecimal amount(String text) {
        try {
            BigDecimal value = new BigDecimal(text.trim());
            return value.signum() > 0 ? value : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private String price(String countryCode, BigDecimal value) throws JSONException {
        return seed.getJSONObject("currencies").optString(countryCode, seed.getString("defaultCurrency"))
                + money(value);
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static JSONObject result(String status, String error) throws JSONException {
        return new JSONObject().put("status", status).put("error", error);
    }

    private static JSONObject web(String status, String errorMessage) throws JSONException {
        return new JSONObject().put("status", status).put("errorMessage", errorMessage);
    }
}
