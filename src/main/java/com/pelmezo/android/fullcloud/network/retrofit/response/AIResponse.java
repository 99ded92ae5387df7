/*
 * Holds a response's content text together with balance, ai_credit and token_used counts; Gson
 * maps the snake-case JSON keys onto the camel-case fields through @SerializedName, and plain
 * getters and setters expose them.
 */
package com.pelmezo.android.fullcloud.network.retrofit.response;

import com.google.gson.annotations.SerializedName;

public class AIResponse {
    private String content;

    /**
     * Int counters stay 0 when the JSON omits their key.
     */
    private int balance;

    @SerializedName("ai_credit")
    private int aiCredit;

    @SerializedName("token_used")
    private int tokenUsed;

    public int getAiCredit() {
        return aiCredit;
    }

    public int getBalance() {
        return balance;
    }

    public String getContent() {
        return content;
    }

    public int getTokenUsed() {
        return tokenUsed;
    }

    public void setAiCredit(int aiCredit) {
        this.aiCredit = aiCredit;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTokenUsed(int tokenUsed) {
        this.tokenUsed = tokenUsed;
    }
}
