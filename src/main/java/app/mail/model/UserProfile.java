/*
 * Gson model for a user profile, where each annotated field maps to the JSON key named in its
 * SerializedName. The enabled field has no annotations, so a Gson instance that includes only
 * Expose fields leaves it out.
 */
package app.mail.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserProfile {
    @SerializedName("id")
    @Expose
    public String userId;
    @SerializedName("email")
    @Expose
    public String email;
    @SerializedName("name")
    @Expose
    public String displayName;
    @SerializedName("avatar_url")
    @Expose
    public String avatarUrl;
    public boolean enabled;
    @SerializedName("account_id")
    @Expose
    public String accountId;
}
