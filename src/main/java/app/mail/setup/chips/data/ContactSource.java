/*
 * Lets chip views read one contact's id, name, avatar URI, info text and placeholder drawable
 * without knowing its concrete type.
 */
package app.mail.setup.chips.data;

import android.graphics.drawable.Drawable;
import android.net.Uri;

/**
 * What a chip shows for one contact (implemented by app.conversation.ContactItem).
 */
public interface ContactSource {
    Object getId();

    String getDisplayName();

    Uri getAvatarUri();

    String getInfo();

    Drawable getPlaceholder();
}
