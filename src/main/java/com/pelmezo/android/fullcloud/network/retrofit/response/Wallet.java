/*
 * Tracks an account's balance and ai_credit, spending balance before credit, and mirrors each
 * amount change into an attached raw JSON object so getRawJsonString reflects the updated amounts.
 * The same raw object answers the membership check.
 */
package com.pelmezo.android.fullcloud.network.retrofit.response;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class Wallet {
    private String email;
    private int balance;
    @SerializedName("ai_credit")
    private int aiCredit;

    private JSONObject rawJsonObject;

    /**
     * Returns the amounts before the charge as {balance, aiCredit}; balance is drained first and
     * the shortfall comes from credit, e.g. balance 5, credit 10, consumption 8 leaves balance 0,
     * credit 7 and returns {5, 10}.
     */
    public int[] comsumeQuota(int consumption) {
        int[] oldBalance = new int[2];
        int balance = this.balance;
        oldBalance[0] = balance;
        oldBalance[1] = aiCredit;
        if (consumption > balance) {
            setBalance(0);
            setAiCredit(aiCredit - (consumption - balance));
        } else {
            setBalance(balance - consumption);
        }
        return oldBalance;
    }

    public int getAiCredit() {
        return aiCredit;
    }

    public int getBalance() {
        return balance;
    }

    public String getEmail() {
        return email;
    }

    /**
     * True only when rewardme.membership equals one of the three listed values; a missing key or
     * non-object raises JSONException, which is caught, so the method returns false.
     */
    public boolean getIsInfinitePrivilege() {
        try {
            JSONObject object = rawJsonObject.getJSONObject("rewardme");
            String membership = object.getString("membership");
            if (membership.equals("infinite_privilege") || membership.equals("infinite") || membership.equals("elite")) {
                return true;
            }
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
        return false;
    }

    public String getRawJsonString() {
        return rawJsonObject != null ? rawJsonObject.toString() : null;
    }

    public int getTotalBalance() {
        return getBalance() + getAiCredit();
    }

    public void setAiCredit(int aiCredit) {
        this.aiCredit = aiCredit;
        // Writes into the raw object only when one is attached; otherwise only the field changes.
        try {
            if (rawJsonObject != null) {
                rawJsonObject.put("ai_credit", aiCredit);
            }
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }

    public void setBalance(int balance) {
        this.balance = balance;
        try {
            if (rawJsonObject != null) {
                rawJsonObject.put("balance", balance);
            }
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setRawJsonObject(JSONObject rawJsonObject) {
        this.rawJsonObject = rawJsonObject;
    }
}
