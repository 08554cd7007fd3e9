/*
 * Persists account, connection and call details in the private SharedPreferences file
 * "buddyStore", one key per value. Each getter reads its key with a fixed default, most often
 * null, so callers must handle an unset value. Each setter opens a fresh editor and stores one
 * key, or two in setMissedCall. All setters save with a synchronous commit except setBooleanFlag,
 * which uses apply. A getter and setter only meet when both spell the key identically, and keys
 * are case-sensitive, as "tunnelPort" beside "tunnelhost" shows.
 */
package com.taltador.buddySupportMods;

import android.content.Context;
import android.content.SharedPreferences;

public final class BuddyStore {
    /**
     * Reassigned by every setter and by clearAll; it holds only the editor of the latest write and
     * carries no pending state between calls.
     */
    public SharedPreferences.Editor editor;
    public SharedPreferences preferences;
    /**
     * MODE_PRIVATE keeps the file readable only by this app's user id.
     */
    int mode = Context.MODE_PRIVATE;
    
    Context context;

    public BuddyStore(Context context) {
        this.context = context;
        // Instances built from any context in the process share the same preferences object for
        // this name, so writes through one instance are seen by the getters of another.
        this.preferences = this.context.getSharedPreferences("buddyStore", this.mode);
    }
    
    /**
     * Removes every key in this file and commits at once, so each getter afterwards returns its
     * default. A NullPointerException during the clear is printed and swallowed rather than
     * thrown.
     */
    public void clearAll(){
        try{
            this.editor = this.preferences.edit();
            this.editor.clear();
            this.editor.commit();
        }catch(NullPointerException e){
            e.printStackTrace();
        }
    }

    public String getApiUrl() {
        // The default is only the scheme, so until setApiUrl has stored a value, any path appended
        // to this result has no host.
        return this.preferences.getString("apiurl", "https://");
    }

    public String getGae() {
        return this.preferences.getString("gae", null);
    }

    public String getAccountNo(){
        return this.preferences.getString("accountno", null);
    }

    public String getUsername() {
        return this.preferences.getString("username", null);
    }

    public String getCountryCode() {
        return this.preferences.getString("countrycode", null);
    }

    public String getDomain() {
        return this.preferences.getString("domain", null);
    }

    public String getProxy() {
        return this.preferences.getString("proxy", null);
    }

    public String getTransport() {
        return this.preferences.getString("transport", null);
    }

    public String getTunnelPort() {
        return this.preferences.getString("tunnelPort", null);
    }

    public String getTunnelHost() {
        return this.preferences.getString("tunnelhost", null);
    }

    public String getStunServer() {
        return this.preferences.getString("stunServer", null);
    }

    public String getTunnelMode() {
        return this.preferences.getString("tunnelMode", null);
    }
    public String getMobileVerifyType() {
        return this.preferences.getString("mobileVerifyType", null);
    }

    public int getAppVersion(){
        // Reads the int that setAppVersion stores under the same literal key "null"; it returns 0
        // when nothing has been stored.
        return this.preferences.getInt("null", 0);
    }
    public String getTcName(){
        return this.preferences.getString("tcName", null);
    }

    public String getTcNumber(){
        return this.preferences.getString("tcNumber", null);
    }

    public String getTcImage(){
        return this.preferences.getString("tcImage", null);
    }
    public String getBalance(){
        return this.preferences.getString("balance", null);
    }
    public String getTunnelSecHost(){
        return this.preferences.getString("tunnelSecHost", null);
    }
    public String getVoucherId(){
        return this.preferences.getString("voucherid", null);
    }
    public void setVoucherId(String voucherId){
        // commit writes to disk on the calling thread before returning; these setters do not read
        // its boolean result.
        this.editor = this.preferences.edit();
        this.editor.putString("voucherid", voucherId);
        this.editor.commit();
    }

    public String getDisplayNumber(){
        // Defaults to the empty string instead of null, unlike most getters here, so callers can
        // append the result without a null check.
        return this.preferences.getString("displayNumber", "");
    }
    public String getCalledNumber(){
        return this.preferences.getString("callednumber", null);
    }


    public void setLaunchStatus(boolean status){
        this.editor = this.preferences.edit();
        // These values are stored with putBoolean and can only be read back with getBoolean;
        // reading the key as another type throws ClassCastException.
        this.editor.putBoolean("launchStatus", status);
        this.editor.commit();
    }
    public void setRechargeType(String type){
        this.editor = this.preferences.edit();
        this.editor.putString("rechargeType", type);
        this.editor.commit();
    }
    public void setCallingScreen(boolean flagStatus){
        this.editor = this.preferences.edit();
        this.editor.putBoolean("callingscreen", flagStatus);
        this.editor.commit();
    }
    public void setBooleanFlag(Boolean value) {
        this.editor = this.preferences.edit();
        this.editor.putBoolean("false", value);
        // apply updates the in-memory value at once and writes to disk in the background, unlike
        // the commit in the other setters. The key here is the literal "false".
        this.editor.apply();
    }
    public void setApiUrl(String url) {
        this.editor = this.preferences.edit();
        this.editor.putString("apiurl", url);
        this.editor.commit();
    }

    public void setGae(String gae) {
        this.editor = this.preferences.edit();
        this.editor.putString("gae", gae);
        this.editor.commit();
    }
    public void setAccountNo(String accountNumber){
        this.editor = this.preferences.edit();
        this.editor.putString("accountno", accountNumber);
        this.editor.commit();
    }
    public void setUsername(String username) {
        this.editor = this.preferences.edit();
        this.editor.putString("username", username);
        this.editor.commit();
    }

    public void setCountryCode(String countryCode) {
        this.editor = this.preferences.edit();
        this.editor.putString("countrycode", countryCode);
        this.editor.commit();
    }

    public void setDomain(String domain) {
        this.editor = this.preferences.edit();
        this.editor.putString("domain", domain);
        this.editor.commit();
    }

    public void setProxy(String proxy) {
        this.editor = this.preferences.edit();
        this.editor.putString("proxy", proxy);
        this.editor.commit();
    }

    public void setTransport(String transport) {
        this.editor = this.preferences.edit();
        this.editor.putString("transport", transport);
        this.editor.commit();
    }

    public void setTunnelPort(String tunnelPort){
        this.editor = this.preferences.edit();
        this.editor.putString("tunnelPort", tunnelPort);
        this.editor.commit();
    }

    public void setTunnelHost(String tunnelhost){
        this.editor = this.preferences.edit();
        this.editor.putString("tunnelhost", tunnelhost);
        this.editor.commit();
    }

    public void setTunnelMode(String tunnelMode){
        this.editor = this.preferences.edit();
        this.editor.putString("tunnelMode", tunnelMode);
        this.editor.commit();
    }

    public void setStunServer(String stunServer){
        this.editor = this.preferences.edit();
        this.editor.putString("stunServer", stunServer);
        this.editor.commit();
    }
    public void setMobileVerifyType(String verifyType){
        this.editor = this.preferences.edit();
        this.editor.putString("mobileVerifyType", verifyType);
        this.editor.commit();
    }
    public void setAppVersion(int value){
        this.editor = this.preferences.edit();
        // Must use the same key as getAppVersion, or the stored version is never read back.
        this.editor.putInt("null", value);
        this.editor.commit();
    }

    public void setPermissionContact(String status){
        this.editor = this.preferences.edit();
        this.editor.putString("permissionContact", status);
        this.editor.commit();

    }
    public void setExit(boolean exit){
        this.editor = this.preferences.edit();
        this.editor.putBoolean("exit", exit);
        this.editor.commit();
    }
    public void setTcName(String name){
        this.editor = this.preferences.edit();
        this.editor.putString("tcName", name);
        this.editor.commit();
    }
    public void setTcImage(String image){
        this.editor = this.preferences.edit();
        this.editor.putString("tcImage", image);
        this.editor.commit();
    }
    public void setBalance(String balance){
        this.editor = this.preferences.edit();
        this.editor.putString("balance", balance);
        this.editor.commit();
    }
    public void setMediaEncryption(String mediaEnc){
        this.editor = this.preferences.edit();
        this.editor.putString("mediaEncryption", mediaEnc);
        this.editor.commit();
    }
    public void setTunnelDualMode(String dualmode){
        this.editor = this.preferences.edit();
        this.editor.putString("tunnelDualMode", dualmode);
        this.editor.commit();
    }
    public void setTunnelSecHost(String tunnelSecHost){
        this.editor = this.preferences.edit();
        this.editor.putString("tunnelSecHost", tunnelSecHost);
        this.editor.commit();
    }
    public void setMissedCall(int missedCallCount, String name){
        this.editor = this.preferences.edit();
        this.editor.putInt("missedCallCount", missedCallCount);
        this.editor.putString("missedCallName", name);
        // Both values go into one commit, so readers see the count and the name change together.
        this.editor.commit();
    }
    public void setCalledNumber(String calledNumber){
        this.editor = this.preferences.edit();
        this.editor.putString("callednumber", calledNumber);
        this.editor.commit();
    }
    public void setDisplayNumber(String displayNum){
        this.editor = this.preferences.edit();
        this.editor.putString("displayNumber", displayNum);
        this.editor.commit();
    }
}
