/*
 * A contact copy that carries selection and invitation flags for list screens. Both constructors
 * copy the name, email and background id from the given contact. The second also sets invited and
 * accepted, and invited is read and written through the overridden accessors.
 */
package app.mail.model;

public class SelectableRecipient extends Contact {

	public boolean selected;
	public boolean invited = false;
	public boolean newlyAdded;
	public boolean accepted = false;

	public SelectableRecipient(Contact contact) {
		super(contact.mName, contact.mEmail, contact.mDefaultBackgroundId);
	}

	@Override
	public void setInvited(boolean b) {
		invited = b;
	}

	@Override
	public boolean isInvited() {
		return invited;
	}

	public SelectableRecipient(Contact contact, boolean isInvited, boolean accepted) {
		super(contact.mName, contact.mEmail, contact.mDefaultBackgroundId);
		this.invited = isInvited;
		this.accepted = accepted;
	}
}
