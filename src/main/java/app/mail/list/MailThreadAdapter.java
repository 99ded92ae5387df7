/*
 * Binds mail threads to rows of a RecyclerView, one row per thread and all rows from a single
 * layout. Each row takes its avatar, reply arrow and attachment icon from the thread's last
 * message, and its participants, subject, snippet, message count and read-state font from the
 * thread itself. Taps and long presses go through ItemClickListener and ItemLongClickListener to
 * the ThreadActionListener that is current at bind time.
 */
package app.mail.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.fullcloud.library.Util;
import com.pelmezo.android.fullcloud.ui.ImageViewWithText;

import app.conversation.ConversationViewHolder;
import app.conversation.ItemClickListener;
import app.conversation.ItemLongClickListener;
import app.mail.audio.ContactSync;
import app.mail.model.Contact;
import app.mail.model.MailMessage;
import app.mail.model.MailThread;
import modules.platform.analytics.common.ChannelUtils;

import java.util.List;

public class MailThreadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept by reference, not copied: callers that change it must notify the adapter.
     */
    public final List<MailThread> threads;
    public final LayoutInflater inflater;
    public final Context context;
    /**
     * Not final. Each bind reads it, so a new listener applies to rows bound after it is set.
     */
    public ThreadActionListener listener;

    public MailThreadAdapter(Context context, List<MailThread> mThreads, ThreadActionListener listener) {
        this.threads = mThreads;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return threads.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MailThread mailThread = threads.get(position);
        ConversationViewHolder vh = (ConversationViewHolder) holder;
        ThreadActionListener actionListener = this.listener;
        vh.adView.setVisibility(View.GONE);
        vh.rowView.setOnClickListener(new ItemClickListener(vh, actionListener));
        vh.rowView.setOnLongClickListener(new ItemLongClickListener(vh, actionListener));
        // Removes any avatar click listener left from an earlier bind of this recycled holder.
        vh.avatar.setOnClickListener(null);
        vh.avatar.setAnimateFirstView(false);
        // With no last message, none of the fields below are touched and only the divider is set.
        MailMessage latestMessage = mailThread.getLastMessage();
        if (latestMessage != null) {
            Contact contact = latestMessage.getFirstSender();
            if (contact != null) {
                // for mails sent by the current user, show the recipient instead
                if (TextUtils.equals(contact.mEmail, Session.getInstance().getCurrentUser().mAccount.mEmailAddress)) {
                    // The contact from getFromContact replaces the sender only when it is
                    // non-null. The reply arrow marks rows whose last message came from the
                    // current user's address.
                    Contact recipient = latestMessage.getFromContact();
                    if (recipient != null) {
                        contact = recipient;
                    }
                    vh.replyArrow.setVisibility(View.VISIBLE);
                } else {
                    vh.replyArrow.setVisibility(View.GONE);
                }
                // ensureAvatarUrl is given whether the contact is synced and reports whether an
                // avatar URL can be used. If not, the avatar shows initials over a drawable chosen
                // from the email through Util.getAvatarId.
                if (contact.ensureAvatarUrl(ContactSync.isSynced(contact.mEmail))) {
                    vh.avatar.setImageUri(contact.getAvatarUri());
                } else {
                    vh.avatar.setFrontText(contact.getInitials());
                    vh.avatar.setFrontImage(ImageViewWithText.getAvatarResId(Util.getAvatarId(contact.mEmail)));
                }
            }
            if (mailThread.getLastMessage().getAttachments().size() > 0) {
                vh.attachmentIcon.setVisibility(View.VISIBLE);
            } else {
                vh.attachmentIcon.setVisibility(View.GONE);
            }
            // Unread threads use the medium font and read threads the light font, on all three
            // text views.
            if (mailThread.mUnRead) {
                ChannelUtils.applyTypeface(vh.dateView, "fonts/Roboto/Roboto-Medium.ttf");
                ChannelUtils.applyTypeface(vh.titleView, "fonts/Roboto/Roboto-Medium.ttf");
                ChannelUtils.applyTypeface(vh.descriptionView, "fonts/Roboto/Roboto-Medium.ttf");
            } else {
                ChannelUtils.applyTypeface(vh.dateView, "fonts/Roboto/Roboto-Light.ttf");
                ChannelUtils.applyTypeface(vh.titleView, "fonts/Roboto/Roboto-Light.ttf");
                ChannelUtils.applyTypeface(vh.descriptionView, "fonts/Roboto/Roboto-Light.ttf");
            }
            vh.dateView.setText(mailThread.getParticipantsText());
            String mSubject = mailThread.mSubject;
            if (TextUtils.isEmpty(mSubject)) {
                vh.titleView.setText(R.string.no_subject);
            } else {
                vh.titleView.setText(mSubject);
            }
            vh.descriptionView.setText(mailThread.mSnippet);
            // The count is hidden for zero or one message; a thread of 3 messages shows "3".
            if (mailThread.getMessageCount() <= 1) {
                vh.countView.setVisibility(View.GONE);
            } else {
                vh.countView.setVisibility(View.VISIBLE);
                vh.countView.setText(String.valueOf(mailThread.getMessageCount()));
            }
        }
        // no divider above the first row
        if (position != 0) {
            vh.dividerView.setVisibility(View.VISIBLE);
        } else {
            vh.dividerView.setVisibility(View.GONE);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the inflater made from the constructor's context, with attachToRoot false.
        View mView = inflater.inflate(R.layout.mail_thread_list_item_layout, parent, false);
        ConversationViewHolder holder = new ConversationViewHolder(mView, context);
        return holder;

    }
}
