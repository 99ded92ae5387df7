/*
 * Error body for the automatic-configuration path. It extends the general type, message and status
 * code with a suggested server configuration and a tutorial link. Both extra fields are null when
 * the response leaves them out.
 */
package com.pelmezo.android.fullcloud.network.retrofit.response;

public class AutoConfigError extends GeneralError {
    public CustomConfig config;
    /**
     * The getter and setter for this field use the camelCase name TutorialUrl.
     */
    public String tutorial_url;

    public CustomConfig getConfig() {
        return config;
    }

    public String getTutorialUrl() {
        return tutorial_url;
    }

    public void setConfig(CustomConfig config) {
        this.config = config;
    }

    public void setTutorialUrl(String tutorial_url) {
        this.tutorial_url = tutorial_url;
    }
}
