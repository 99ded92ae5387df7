package app.conversation;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import app.chips.model.Chip;
import app.mail.model.Contact;
import app.mail.setup.chips.data.ContactSource;

/**
 * Adapts a Contact to a chip of the chips UI (ContactSource, Chip). The contact id serves as the
 * chip id.
 */
public class ContactItem implements ContactSource, Chip {
	
	public final Contact message;
	
	public ContactItem(Contact message) {
		this.message = message;
	}
	
	@Override
	public Object getId() {
		return message.contactId;
	}
	
	@Override
	public String getDisplayName() {
		return message.getShortName();
	}
	
	@Override
	public Uri getAvatarUri() {
		// An empty Gravatar URL gives no avatar URI rather than a parse of "".
		String url = message.getGravatarUrl();
		return TextUtils.isEmpty(url) ? null : Uri.parse(url);
	}
	
	@Override
	public String getInfo() {
		return message.mEmail;
	}
	
	@Override
	public Drawable getPlaceholder() {
		return null;
	}
}
