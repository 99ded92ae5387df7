/*
 * Binds one recipient row of a contact picker and keeps the recipient's To, Cc and Bcc flags, the
 * toggle views, the row highlight and the caller's selected list in step. bindContact fills the
 * avatar, name and address and hides the three toggles. bindListeners shows the toggles, copies
 * the recipient's flags onto them and wires row and toggle clicks. Each click changes flags and
 * then calls updateSelection, which reports any change in selection to the
 * RecipientSelectionListener.
 */
package app.conversation;

import android.view.View;
import android.widget.TextView;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.ui.ImageViewWithText;

import app.mail.audio.ContactSync;
import app.mail.client.core.adapter.ContactAdapter;
import app.mail.model.Recipient;

import java.util.List;

public class ContactViewHolder {
	
	public final ContactAdapter.RecipientSelectionListener recipientListener;
	public final List<Recipient> recipients;
	public final View divider;
	public View rowView;
	public ImageViewWithText avatar;
	public TextView nameView;
	public TextView emailView;
	public TextView toView;
	public TextView ccView;
	public TextView bccView;
	
	public ContactViewHolder(final View rowView, List<Recipient> recipients, ContactAdapter.RecipientSelectionListener listener) {
		super();
		this.rowView = rowView;
		this.avatar = (ImageViewWithText) rowView.findViewById(R.id.people_avatar);
		this.nameView = (TextView) rowView.findViewById(R.id.people_name);
		this.emailView = (TextView) rowView.findViewById(R.id.people_email);
		this.toView = (TextView) rowView.findViewById(R.id.people_to);
		this.ccView = (TextView) rowView.findViewById(R.id.people_cc);
		this.bccView = (TextView) rowView.findViewById(R.id.people_bcc);
		this.divider = rowView.findViewById(R.id.divider);
		this.recipients = recipients;
		this.recipientListener = listener;
	}
	
	public void bindContact(Recipient recipient, boolean showbcc) {
		String name = recipient.getShortName();
		
		avatar.bindContactWithState(recipient, ContactSync.isSynced(recipient.mEmail), showbcc);
		nameView.setText(name);
		emailView.setText(recipient.mEmail);
		
		// INVISIBLE rather than GONE keeps the toggles' space in the layout while they are hidden.
		toView.setVisibility(View.INVISIBLE);
		ccView.setVisibility(View.INVISIBLE);
		bccView.setVisibility(View.INVISIBLE);
	}
	
	public void bindListeners(final Recipient recipient) {
		toView.setVisibility(View.VISIBLE);
		ccView.setVisibility(View.VISIBLE);
		bccView.setVisibility(View.VISIBLE);
		
		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping an already selected recipient clears all three flags and toggles.
				// Tapping an unselected one turns on To only, so To is the default kind.
				if (recipient.isSelected()) {
					toView.setSelected(false);
					ccView.setSelected(false);
					bccView.setSelected(false);
					recipient.mToSelected = recipient.mCcSelected = recipient.mBccSelected = false;
				} else {
					toView.setSelected(true);
					recipient.mToSelected = true;
				}
				updateSelection(recipient);
			}
		});
		
		// Set initial state
		toView.setSelected(recipient.mToSelected);
		toView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Each toggle flips only its own view and flag. For example, with To on, tapping
				// Cc leaves To on and adds Cc.
				boolean selected = toView.isSelected();
				toView.setSelected(!selected);
				recipient.mToSelected = !selected;
				updateSelection(recipient);
			}
		});
		
		// Set initial state
		ccView.setSelected(recipient.mCcSelected);
		ccView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				boolean selected = ccView.isSelected();
				ccView.setSelected(!selected);
				recipient.mCcSelected = !selected;
				updateSelection(recipient);
			}
		});
		
		// Set initial state
		bccView.setSelected(recipient.mBccSelected);
		bccView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				boolean selected = bccView.isSelected();
				bccView.setSelected(!selected);
				recipient.mBccSelected = !selected;
				updateSelection(recipient);
			}
		});
		
		// Runs once at bind, so the highlight and the list match the flags the recipient already
		// carries, as on a recycled row.
		updateSelection(recipient);
	}
	
	// Highlights the row and keeps the selected recipient list in step
	public final void updateSelection(Recipient recipient) {
		// The listener is called only when the recipient's state and its presence in the
		// recipients list disagree. This class never edits the list itself; it only reports
		// through the listener.
		if (recipient.isSelected()) {
			rowView.setBackgroundResource(R.drawable.contact_listitem_pressed);
			if (!recipients.contains(recipient)) {
				selectRecipient(recipient);
			}
		} else {
			rowView.setBackgroundResource(0);
			if (recipients.contains(recipient)) {
				deselectRecipient(recipient);
			}
		}
	}
	
	public void selectRecipient(Recipient recipient) {
		recipientListener.onRecipientSelected(recipient);
	}
	
	public void deselectRecipient(Recipient recipient) {
		recipientListener.onRecipientDeselected(recipient);
	}
}
