package com.taltador.buddyInterface;

import a.ac;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Retrofit endpoints; the relative path of each call is passed in as {@code path}.
 */
public interface APIService {

    /**
     * The path is inserted without percent-encoding, so a value like "v1/balance" keeps its slash
     * as a separator. Callers must encode any reserved characters themselves. Every method below
     * follows this pattern.
     */
    @GET("{path}")
    Call<ac> getAPIUrl(
            @retrofit2.http.Path(value = "path", encoded = true) String path
    );
    @GET("{path}")
    Call<ac> detectCountry(
            @retrofit2.http.Path(value = "path", encoded = true) String path
    );
    /**
     * Retrofit leaves a query parameter out of the URL when its argument is null, so a null
     * mobileNumber sends the request without that key at all.
     */
    @GET("{path}")
    Call<ac> getBalance(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("mobileNumber") String mobileNumber
    );
    /**
     * Same keys as deleteStripePaymentCardSaved; only the path passed in tells the two requests
     * apart.
     */
    @GET("{path}")
    Call<ac> deleteSavedCardLogout(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("mobileNumber") String mobileNumber,
            @Query("deleteCard") String deleteCard
    );
    /**
     * Amounts and account values are sent as text exactly as passed. No number formatting or
     * validation happens at this layer.
     */
    @GET("{path}")
    Call<ac> transferCredits(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("fromAccount") String fromAccount,
            @Query("toNumber") String toNumber,
            @Query("amount") String amount
    );
    @GET("{path}")
    Call<ac> getServiceCode(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("serviceCode") String serviceCode,
            @Query("connectionType") String connectionType,
            @Query("countryCode") String countryCode,
            @Query("mobileNumber") String mobileNumber
    );
    /**
     * The only difference from processPaymentPackDealSaved is that this carries stripeToken and
     * stripeSaveCard; the Saved variant sends neither.
     */
    @GET("{path}")
    Call<ac> processPaymentPackDealNotSaved(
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
    @GET("{path}")
    Call<ac> processPaymentPackDealSaved(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("iaccount") String iaccount,
            @Query("packId") String packId,
            @Query("mobileNumber") String mobileNumber,
            @Query("userCountryCode") String userCountryCode,
            @Query("autoDebit") String autoDebit,
            @Query("subscriberEmail") String subscriberEmail,
            @Query("credits") String credits
    );
    @GET("{path}")
    Call<ac> processDIDPaymentNotSaved(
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
    @GET("{path}")
    Call<ac> autoDebit(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("iaccount") String iaccount,
            @Query("autoDebit") String autoDebit
    );
    /**
     * Same key renaming as processDIDPaymentNotSaved, without the two Stripe fields.
     */
    @GET("{path}")
    Call<ac> processDIDPaymentSaved(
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
     * Here iaccount is sent as accountId, while other calls use iaccount or account_id. Each key
     * must keep the exact spelling its endpoint expects.
     */
    @GET("{path}")
    Call<ac> fetchRechargeHistory(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("accountId") String iaccount
    );
    @GET("{path}")
    Call<ac> planUnsubscribe(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("iaccount") String iaccount,
            @Query("packId") String packId
    );
    @GET("{path}")
    Call<ac> myPlan(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("iaccount") String iaccount,
            @Query("userCountryCode") String userCountryCode
    );
    @GET("{path}")
    Call<ac> getPackDeal(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("iaccount") String iaccount,
            @Query("userCountryCode") String userCountryCode
    );
    @GET("{path}")
    Call<ac> checkPlanActivated(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("iaccount") String iaccount,
            @Query("userCountryCode") String userCountryCode,
            @Query("packId") String packId
    );
    @GET("{path}")
    Call<ac> getCountryPackList(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("userCountryCode") String userCountryCode
    );
    @GET("{path}")
    Call<ac> getPackCountry(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("countryCode") String countryCode,
            @Query("iaccount") String iaccount,
            @Query("userCountryCode") String userCountryCode
    );
    @GET("{path}")
    Call<ac> redeemVoucher(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("mobileNumber") String mobileNumber,
            @Query("voucher") String voucher
    );
    /**
     * number_id is a primitive int, so it can never be omitted; it is always sent, including 0.
     */
    @GET("{path}")
    Call<ac> checkDIDNumbers(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("account_id") String account_id,
            @Query("number_id") int number_id
    );
    @GET("{path}")
    Call<ac> redeemPromoCode(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("account_id") String account_id,
            @Query("promo_code") String promo_code
    );
    @GET("{path}")
    Call<ac> renewNumber(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("account_id") String account_id,
            @Query("subscription_id") String subscription_id,
            @Query("mobileNumber") String mobileNumber,
            @Query("userCountryCode") String userCountryCode
    );
    @GET("{path}")
    Call<ac> didUnsubscribe(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("account_id") String account_id,
            @Query("subscription_id") String subscription_id
    );
    @GET("{path}")
    Call<ac> getDIDDetails(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("account_id") String account_id
    );
    @GET("{path}")
    Call<ac> getDIDCountryList(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("account_id") String account_id
    );
    /**
     * Sends the same keys as checkRates; the path decides which one is reached.
     */
    @GET("{path}")
    Call<ac> getAccountRate(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("account_id") String account_id,
            @Query("mobile") String mobile
    );
    @GET("{path}")
    Call<ac> checkRates(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("account_id") String account_id,
            @Query("mobile") String mobile
    );
    @GET("{path}")
    Call<ac> generateDIDNumbers(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("account_id") String account_id,
            @Query("country_id") String country_id
    );
    /**
     * Snake_case keys sit beside a camelCase accountId in one request. Keep each spelling as is.
     */
    @GET("{path}")
    Call<ac> getCallInfo(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("accountId") String accountId,
            @Query(value = "mobile_number") String mobile_number,
            @Query(value = "call_state") String call_state,
            @Query(value = "device_type") String device_type
    );
    /**
     * The Java deviceId is sent under the key deviceID.
     */
    @GET("{path}")
    Call<ac> sendOTP(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query(value = "mobileNumber") String mobileNumber,
            @Query("requestType") String requestType,
            @Query("deviceID") String deviceId
    );
    @GET("{path}")
    Call<ac> verifyOTP(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("mobileNumber") String mobileNumber,
            @Query("requestType") String requestType,
            @Query("smsOTP") String smsOTP
    );
    @GET("{path}")
    Call<ac> verifyMisCall(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("mobileNumber") String mobileNumber,
            @Query("requestType") String requestType,
            @Query("missCallOTP") String missCallOTP,
            @Query("api_key") String api_key
    );
    /**
     * Same query as verifyMisCall, with fromMobileNumber added first.
     */
    @GET("{path}")
    Call<ac> verifyMisCallPort(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("fromMobileNumber") String fromMobileNumber,
            @Query("mobileNumber") String mobileNumber,
            @Query("requestType") String requestType,
            @Query("missCallOTP") String missCallOTP,
            @Query("api_key") String api_key
    );
    /**
     * Same query as verifyOTP, with fromMobileNumber added first.
     */
    @GET("{path}")
    Call<ac> verifyOTPPort(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("fromMobileNumber") String fromMobileNumber,
            @Query("mobileNumber") String mobileNumber,
            @Query("requestType") String requestType,
            @Query("smsOTP") String smsOTP
    );
    /**
     * deviceId is sent as deviceID here too, matching sendOTP.
     */
    @GET("{path}")
    Call<ac> updateSubscriberInfo(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("accountId") String accountId,
            @Query("mobileNumber") String mobileNumber,
            @Query("firebaseToken") String firebaseToken,
            @Query("deviceID") String deviceId,
            @Query("deviceType") String deviceType
    );
    @GET("{path}")
    Call<ac> deleteStripePaymentCardSaved(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("mobileNumber") String mobileNumber,
            @Query("deleteCard") String deleteCard
    );
    @GET("{path}")
    Call<ac> getAllStripeCredits(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("credits") String credits,
            @Query("countryCode") String countryCode
    );
    /**
     * Unlike processStripePaymentCardSaved, this carries the Stripe token and the save-card flag
     * along with the credit purchase.
     */
    @GET("{path}")
    Call<ac> processStripePaymentCardSave(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("accountId") String accountId,
            @Query("credits") String credits,
            @Query("mobileNumber") String mobileNumber,
            @Query("stripeToken") String stripeToken,
            @Query("stripeSaveCard") String stripeSaveCard,
            @Query("countryCode") String countryCode,
            @Query("subscriberEmail") String subscriberEmail
    );
    @GET("{path}")
    Call<ac> processStripePaymentCardSaved(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("accountId") String accountId,
            @Query("credits") String credits,
            @Query("mobileNumber") String mobileNumber,
            @Query("countryCode") String countryCode,
            @Query("subscriberEmail") String subscriberEmail
    );
    @GET("{path}")
    Call<ac> stripeSaveCard(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("stripeToken") String stripeToken,
            @Query("stripeSaveCard") String stripeSaveCard,
            @Query("mobileNumber") String mobileNumber
    );
    /**
     * Same keys in the same order as getServiceCode; only the path distinguishes the two.
     */
    @GET("{path}")
    Call<ac> didServiceCode(
            @retrofit2.http.Path(value = "path", encoded = true) String path,
            @Query("serviceCode") String serviceCode,
            @Query("connectionType") String connectionType,
            @Query("countryCode") String countryCode,
            @Query("mobileNumber") String mobileNumber
    );
}
