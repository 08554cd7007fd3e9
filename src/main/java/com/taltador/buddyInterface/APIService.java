/*
 * Declares the Retrofit HTTP endpoints the app uses to reach its backend, with every call sent as
 * a GET. Each method puts its caller-supplied path string into the "{path}" template. Because
 * encoded = true, Retrofit inserts that string as given, so a multi-segment relative path keeps
 * its slashes. The path is then resolved against the base URL of whatever Retrofit instance
 * creates this interface. Query parameters are appended under the names in their annotations,
 * which can differ from the Java parameter names. Each method returns a Call of the raw
 * ResponseBody, so callers must execute or enqueue the call and parse the body themselves.
 */
package com.taltador.buddyInterface;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Retrofit endpoints; the relative path of each call is passed in as {@code path}.
 */
public interface APIService {

    /**
     * Takes only the path and no query parameters, so the endpoint is chosen entirely by the
     * string the caller passes.
     */
    @GET("{path}")
    Call<ResponseBody> getAPIUrl(
            @retrofit2.http.Path(value = "path", encoded = true) String path
    );
    /**
     * Same shape as getAPIUrl. The two differ only in the path string a caller supplies, since the
     * template is shared.
     */
    @GET("{path}")
    Call<ResponseBody> detectCountry(
            @retrofit2.http.Path(value = "path", encoded = true) String path
    );
    /**
     * Sends the number as mobileNumber. Retrofit leaves out a query parameter whose value is null
     * rather than sending an empty one.
     */
    @GET("{path}")
    Call<ResponseBody> getBalance(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("mobileNumber") String mobileNumber
    );
    /**
     * Has the same query names as deleteStripePaymentCardSaved, so the two requests differ only by
     * path.
     */
    @GET("{path}")
    Call<ResponseBody> deleteSavedCardLogout(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("mobileNumber") String mobileNumber,
            @Query("deleteCard") String deleteCard
    );
    /**
     * The amount travels as a String, so the caller controls its formatting. For example, "10.50"
     * is sent as amount=10.50.
     */
    @GET("{path}")
    Call<ResponseBody> transferCredits(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("fromAccount") String fromAccount,
            @Query("toNumber") String toNumber,
            @Query("amount") String amount
    );
    /**
     * Uses the same four query names as didServiceCode. Only the path distinguishes these two
     * requests.
     */
    @GET("{path}")
    Call<ResponseBody> getServiceCode(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("serviceCode") String serviceCode,
            @Query("connectionType") String connectionType,
            @Query("countryCode") String countryCode,
            @Query("mobileNumber") String mobileNumber
    );
    /**
     * The card-not-saved form of the pack purchase. Compared with processPaymentPackDealSaved, it
     * adds stripeToken and stripeSaveCard.
     */
    @GET("{path}")
    Call<ResponseBody> processPaymentPackDealNotSaved(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("iaccount") String iaccount,
            @Query("packId") String packId,
            @Query("mobileNumber") String mobileNumber,
            @Query("stripeToken") String stripeToken,
            @Query("stripeSaveCard") String stripeSaveCard,
            @Query("userCountryCode") String userCountryCode,
            @Query("autoDebit") String autoDebit,
            @Query("subscriberEmail") String subscriberEmail,
            @Query("credits") String credits
    );
    /**
     * Leaves out stripeToken and stripeSaveCard, which sets it apart from
     * processPaymentPackDealNotSaved. The rest of the query is identical.
     */
    @GET("{path}")
    Call<ResponseBody> processPaymentPackDealSaved(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("iaccount") String iaccount,
            @Query("packId") String packId,
            @Query("mobileNumber") String mobileNumber,
            @Query("userCountryCode") String userCountryCode,
            @Query("autoDebit") String autoDebit,
            @Query("subscriberEmail") String subscriberEmail,
            @Query("credits") String credits
    );
    /**
     * The Java parameters iaccount and packId go out as account_id and number_id. Someone reading
     * the call site sees names that differ from the wire names.
     */
    @GET("{path}")
    Call<ResponseBody> processDIDPaymentNotSaved(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("account_id") String iaccount,
            @Query("number_id") String packId,
            @Query("mobileNumber") String mobileNumber,
            @Query("stripeToken") String stripeToken,
            @Query("stripeSaveCard") String stripeSaveCard,
            @Query("userCountryCode") String userCountryCode,
            @Query("autoDebit") String autoDebit,
            @Query("subscriberEmail") String subscriberEmail,
            @Query("credits") String credits
    );
    /**
     * Carries only the account and the autoDebit value.
     */
    @GET("{path}")
    Call<ResponseBody> autoDebit(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("iaccount") String iaccount,
            @Query("autoDebit") String autoDebit
    );
    /**
     * Card-saved form of the number payment. Like processDIDPaymentNotSaved, it maps iaccount and
     * packId to account_id and number_id, but it omits the Stripe token fields.
     */
    @GET("{path}")
    Call<ResponseBody> processDIDPaymentSaved(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("account_id") String iaccount,
            @Query("number_id") String packId,
            @Query("mobileNumber") String mobileNumber,
            @Query("userCountryCode") String userCountryCode,
            @Query("autoDebit") String autoDebit,
            @Query("subscriberEmail") String subscriberEmail,
            @Query("credits") String credits
    );
    /**
     * The parameter named iaccount is sent under the query name accountId.
     */
    @GET("{path}")
    Call<ResponseBody> fetchRechargeHistory(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("accountId") String iaccount
    );
    /**
     * Both the account and the pack to cancel are sent as query values.
     */
    @GET("{path}")
    Call<ResponseBody> planUnsubscribe(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("iaccount") String iaccount,
            @Query("packId") String packId
    );
    /**
     * Sends the account together with the user's country code.
     */
    @GET("{path}")
    Call<ResponseBody> myPlan(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("iaccount") String iaccount,
            @Query("userCountryCode") String userCountryCode
    );
    /**
     * Same query names as myPlan. The two calls differ only by path.
     */
    @GET("{path}")
    Call<ResponseBody> getPackDeal(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("iaccount") String iaccount,
            @Query("userCountryCode") String userCountryCode
    );
    /**
     * Adds packId to the account and country pair that myPlan uses.
     */
    @GET("{path}")
    Call<ResponseBody> checkPlanActivated(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("iaccount") String iaccount,
            @Query("userCountryCode") String userCountryCode,
            @Query("packId") String packId
    );
    /**
     * The only query value is userCountryCode.
     */
    @GET("{path}")
    Call<ResponseBody> getCountryPackList(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("userCountryCode") String userCountryCode
    );
    /**
     * Sends both a countryCode and a userCountryCode, and callers must fill each one separately.
     */
    @GET("{path}")
    Call<ResponseBody> getPackCountry(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("countryCode") String countryCode,
            @Query("iaccount") String iaccount,
            @Query("userCountryCode") String userCountryCode
    );
    /**
     * Sends the number with the voucher string.
     */
    @GET("{path}")
    Call<ResponseBody> redeemVoucher(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("mobileNumber") String mobileNumber,
            @Query("voucher") String voucher
    );
    /**
     * number_id is a primitive int, so it can never be omitted as null. Retrofit sends its decimal
     * text, so 42 becomes number_id=42.
     */
    @GET("{path}")
    Call<ResponseBody> checkDIDNumbers(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("account_id") String account_id,
            @Query("number_id") int number_id
    );
    /**
     * Uses snake_case query names, as the number endpoints do.
     */
    @GET("{path}")
    Call<ResponseBody> redeemPromoCode(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("account_id") String account_id,
            @Query("promo_code") String promo_code
    );
    /**
     * Identifies the subscription by subscription_id together with the account, number and
     * country.
     */
    @GET("{path}")
    Call<ResponseBody> renewNumber(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("account_id") String account_id,
            @Query("subscription_id") String subscription_id,
            @Query("mobileNumber") String mobileNumber,
            @Query("userCountryCode") String userCountryCode
    );
    /**
     * Takes the same account_id and subscription_id pair as renewNumber but no number or country.
     */
    @GET("{path}")
    Call<ResponseBody> didUnsubscribe(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("account_id") String account_id,
            @Query("subscription_id") String subscription_id
    );
    /**
     * Account only.
     */
    @GET("{path}")
    Call<ResponseBody> getDIDDetails(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("account_id") String account_id
    );
    /**
     * Same single account_id query as getDIDDetails. Only the path selects the endpoint.
     */
    @GET("{path}")
    Call<ResponseBody> getDIDCountryList(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("account_id") String account_id
    );
    /**
     * Sends the number under the query name mobile, not mobileNumber.
     */
    @GET("{path}")
    Call<ResponseBody> getAccountRate(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("account_id") String account_id,
            @Query("mobile") String mobile
    );
    /**
     * Has the same query names as getAccountRate.
     */
    @GET("{path}")
    Call<ResponseBody> checkRates(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("account_id") String account_id,
            @Query("mobile") String mobile
    );
    /**
     * Pairs account_id with country_id.
     */
    @GET("{path}")
    Call<ResponseBody> generateDIDNumbers(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("account_id") String account_id,
            @Query("country_id") String country_id
    );
    /**
     * Mixes a camelCase accountId with snake_case names for the number, call state and device
     * type.
     */
    @GET("{path}")
    Call<ResponseBody> getCallInfo(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("accountId") String accountId,
            @Query(value = "mobile_number") String mobile_number,
            @Query(value = "call_state") String call_state,
            @Query(value = "device_type") String device_type
    );
    /**
     * deviceId is sent as deviceID. The requestType value is passed through unchanged.
     */
    @GET("{path}")
    Call<ResponseBody> sendOTP(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query(value = "mobileNumber") String mobileNumber,
            @Query("requestType") String requestType,
            @Query("deviceID") String deviceId
    );
    /**
     * Sends the received code as smsOTP alongside the number and requestType.
     */
    @GET("{path}")
    Call<ResponseBody> verifyOTP(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("mobileNumber") String mobileNumber,
            @Query("requestType") String requestType,
            @Query("smsOTP") String smsOTP
    );
    /**
     * Carries the code as missCallOTP plus an api_key query value supplied by the caller.
     */
    @GET("{path}")
    Call<ResponseBody> verifyMisCall(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("mobileNumber") String mobileNumber,
            @Query("requestType") String requestType,
            @Query("missCallOTP") String missCallOTP,
            @Query("api_key") String api_key
    );
    /**
     * Adds fromMobileNumber to the parameters that verifyMisCall sends.
     */
    @GET("{path}")
    Call<ResponseBody> verifyMisCallPort(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("fromMobileNumber") String fromMobileNumber,
            @Query("mobileNumber") String mobileNumber,
            @Query("requestType") String requestType,
            @Query("missCallOTP") String missCallOTP,
            @Query("api_key") String api_key
    );
    /**
     * Adds fromMobileNumber to the parameters that verifyOTP sends.
     */
    @GET("{path}")
    Call<ResponseBody> verifyOTPPort(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("fromMobileNumber") String fromMobileNumber,
            @Query("mobileNumber") String mobileNumber,
            @Query("requestType") String requestType,
            @Query("smsOTP") String smsOTP
    );
    /**
     * deviceId goes out as deviceID, next to the account, number, push token and device type.
     */
    @GET("{path}")
    Call<ResponseBody> updateSubscriberInfo(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("accountId") String accountId,
            @Query("mobileNumber") String mobileNumber,
            @Query("firebaseToken") String firebaseToken,
            @Query("deviceID") String deviceId,
            @Query("deviceType") String deviceType
    );
    /**
     * Same query names as deleteSavedCardLogout.
     */
    @GET("{path}")
    Call<ResponseBody> deleteStripePaymentCardSaved(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("mobileNumber") String mobileNumber,
            @Query("deleteCard") String deleteCard
    );
    /**
     * Sends the credits value with a countryCode.
     */
    @GET("{path}")
    Call<ResponseBody> getAllStripeCredits(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("credits") String credits,
            @Query("countryCode") String countryCode
    );
    /**
     * The new-card purchase. It adds stripeToken and stripeSaveCard to the fields that
     * processStripePaymentCardSaved sends.
     */
    @GET("{path}")
    Call<ResponseBody> processStripePaymentCardSave(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("accountId") String accountId,
            @Query("credits") String credits,
            @Query("mobileNumber") String mobileNumber,
            @Query("stripeToken") String stripeToken,
            @Query("stripeSaveCard") String stripeSaveCard,
            @Query("countryCode") String countryCode,
            @Query("subscriberEmail") String subscriberEmail
    );
    /**
     * Stored-card purchase without any token fields. It uses accountId and countryCode rather than
     * iaccount and userCountryCode.
     */
    @GET("{path}")
    Call<ResponseBody> processStripePaymentCardSaved(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("accountId") String accountId,
            @Query("credits") String credits,
            @Query("mobileNumber") String mobileNumber,
            @Query("countryCode") String countryCode,
            @Query("subscriberEmail") String subscriberEmail
    );
    /**
     * Sends a token with the stripeSaveCard value and the number.
     */
    @GET("{path}")
    Call<ResponseBody> stripeSaveCard(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("stripeToken") String stripeToken,
            @Query("stripeSaveCard") String stripeSaveCard,
            @Query("mobileNumber") String mobileNumber
    );
    /**
     * Has the same query names as getServiceCode.
     */
    @GET("{path}")
    Call<ResponseBody> didServiceCode(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("serviceCode") String serviceCode,
            @Query("connectionType") String connectionType,
            @Query("countryCode") String countryCode,
            @Query("mobileNumber") String mobileNumber
    );
}
