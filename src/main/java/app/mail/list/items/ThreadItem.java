/*
 * A mail thread row: it shows the sender avatar, subject, a snippet prefixed with the sender name
 * or a reply icon, the date, the message count and an attachment marker. bindViewHolder reads the
 * thread's last message to choose the contact for the avatar, loads a remote image through Fresco
 * or falls back to initials, and builds a styled snippet. The holder keeps its own selected flag
 * so toggleActivation can animate the avatar flip only when the selection really changes. The sort
 * time and day key come from the last message timestamp, and the key matches the format
 * DateHeaderItem uses, so each row groups under its day header.
 */
package app.mail.list.items;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.fullcloud.library.Util;
import com.pelmezo.android.fullcloud.ui.ImageViewWithText;
import com.pelmezo.android.fullcloud.widget.FrescoFlipView;
import com.pelmezo.android.fullcloud.widget.SpaceDividerView;

import app.account.callbacks.MessageUtils;
import app.mail.model.Contact;
import app.mail.model.MailThread;
import app.mail.setup.FlipImageRequestListener;
import app.mail.setup.SyntheticStyleSpan;
import app.mail.audio.TypefaceCache;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import modules.platform.analytics.common.ChannelUtils;

public class ThreadItem extends SortableItem<ThreadItem.ThreadHolder> {
    /**
     * Holder from the most recent bind; null until the row has been bound.
     */
    public ThreadHolder boundHolder;
    public MailThread thread;
    public boolean pinned = false;
    /**
     * Read on bind to show or hide the divider line.
     */
    public boolean showDivider = true;

    public ThreadItem(MailThread thread) {
        super();
        this.thread = thread;
    }

    public ThreadItem(MailThread thread, boolean isPinned) {
        super();
        this.thread = thread;
        // The isPinned argument sets whether the row is pinned.
        this.pinned = isPinned;
    }

    @Override
    public boolean equals(Object inObject) {
        if (inObject instanceof ThreadItem) {
            ThreadItem item = (ThreadItem) inObject;
            // Threads are matched by thread id alone, regardless of pinned state or content.
            return item.thread.mThreadId.equals(this.thread.mThreadId);
        }
        return false;
    }

    @Override
    public ThreadHolder createViewHolder(View view, FlexibleAdapter adapter) {
        // The view's context is kept in the holder for loading colors, drawables and fonts during
        // binding.
        return new ThreadHolder(view, adapter, view.getContext());
    }


    @Override
    public int getLayoutRes() {
        return R.layout.mail_thread_list_item_layout;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ThreadHolder holder, int position, List list) {
        boundHolder = holder;
        MailThread mailThread = this.thread;
        // The avatar's flipped side reflects whether the adapter has this row selected.
        holder.avatar.setFlipped(adapter.isSelected(holder.getAdapterPosition()));
        // A new click listener is set on every bind, so it always refers to this holder.
        holder.avatar.setOnClickListener(new ThreadClickListener(holder));
        holder.avatar.setAnimateFirstView(false);
        holder.avatar.setMainAnimationDuration(100);
        holder.adView.setVisibility(View.GONE);
        if (mailThread.getLastMessage() != null) {
            Contact c = mailThread.getLastMessage().getFirstSender();
            if (c != null) {
                // When the first sender is the signed-in account, the avatar shows the message's
                // from contact instead, if there is one.
                if (TextUtils.equals(c.mEmail, Session.getInstance().getCurrentUser().mAccount.mEmailAddress)) {
                    Contact r = mailThread.getLastMessage().getFromContact();
                    if (r != null) {
                        c = r;
                    }
                    holder.replyArrow.setVisibility(View.GONE);
                } else {
                    holder.replyArrow.setVisibility(View.GONE);
                }
                FrescoFlipView avatarView = holder.avatar;
                // Archived threads ask for the large avatar URL.
                boolean large = mailThread.mArchived;
                // The remote image is used only when ensureAvatarUrl succeeds and the URL is not
                // empty; otherwise the front face shows initials on a resource chosen from the
                // email.
                if (c.ensureAvatarUrl(large) && !TextUtils.isEmpty(c.getAvatarUrl(large))) {
                    // load the remote avatar, reusing the current controller
                    FlipImageRequestListener requestListener = new FlipImageRequestListener(avatarView, c);
                    PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
                    // Passing the old controller lets Fresco reuse it for the recycled view.
                    controllerBuilder.setOldController(avatarView.draweeView.getController());
                    controllerBuilder.setControllerListener(requestListener);
                    controllerBuilder.setUri(Uri.parse(c.getAvatarUrl(large)));
                    PipelineDraweeController controller = (PipelineDraweeController) controllerBuilder.build();
                    avatarView.draweeView.setController(controller);
                } else {
                    avatarView.setFrontText(c.getInitials());
                    avatarView.setFrontImage(ImageViewWithText.getAvatarResId(Util.getAvatarId(c.mEmail)));
                }
            }

            // The attachment icon depends only on the last message's visible files.
            if (mailThread.getLastMessage().getVisibleFiles().size() > 0) {
                holder.attachmentIcon.setVisibility(View.VISIBLE);
            } else {
                holder.attachmentIcon.setVisibility(View.GONE);
            }

            holder.dateView.setText(mailThread.getLastMessageDateString());
            String subject = mailThread.mSubject;
            if (TextUtils.isEmpty(subject)) {
                holder.titleView.setText(R.string.no_subject);
            } else {
                holder.titleView.setText(subject);
            }
            int foregroundColor;
            // Unread threads use bold fonts and the unread color for the date; read threads use
            // light fonts and the title color.
            if (mailThread.mUnRead) {
                ChannelUtils.applyTypeface(holder.dateView, "fonts/Roboto/Roboto-Bold.ttf");
                ChannelUtils.applyTypeface(holder.titleView, "fonts/Roboto/Roboto-Bold.ttf");
                foregroundColor = holder.context.getResources().getColor(R.color.text_list_item_unread);
                holder.dateView.setTextColor(foregroundColor);
            } else {
                ChannelUtils.applyTypeface(holder.dateView, "fonts/Roboto/Roboto-Light.ttf");
                ChannelUtils.applyTypeface(holder.titleView, "fonts/Roboto/Roboto-Light.ttf");
                foregroundColor = holder.context.getResources().getColor(R.color.text_list_item_title);
                holder.dateView.setTextColor(foregroundColor);
            }

            TextView snippetText = holder.descriptionView;
            String snippet = MessageUtils.getThreadSnippet(mailThread);
            Contact c2 = mailThread.getLastMessage().getFirstSender();
            // A message from the user gets two leading spaces; the first is later covered by the
            // icon span. Any other sender is prefixed as name plus " - ", so "Ann" and "Hi" give
            // "Ann - Hi".
            if (c2 != null && c2.isSelf()) {
                // leading room for the reply icon span
                snippet = "  " + snippet;
            } else if (c2 != null) {
                snippet = c2.mName + " - " + snippet;
            }
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(snippet);

            int spanCharsToSetFont = 0;
            int startChar = 0;

            if (c2 != null) {
                // The font and color spans cover only the name: for "Ann - Hi" that is characters
                // 0 to 3.
                spanCharsToSetFont = c2.mName.length();
            }

            Typeface typeface = TypefaceCache.loadTypeface("fonts/Roboto/Roboto-Regular.ttf", holder.context);
            SyntheticStyleSpan styleSpan1 = new SyntheticStyleSpan("", typeface);
            int unReadcolor = holder.context.getResources().getColor(R.color.text_list_item_unread);
            int readColor = holder.context.getResources().getColor(R.color.text_list_item_sub_title);
            // Name styling is applied only for other senders; the offsets would not fit the self
            // case, where the prefix is spaces.
            if (c2 != null && !c2.isSelf()) {
                spannableStringBuilder.setSpan(styleSpan1, startChar, spanCharsToSetFont, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                if (mailThread.mUnRead) {
                    spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), startChar, spanCharsToSetFont, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(unReadcolor), startChar, spanCharsToSetFont, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                } else {
                    spannableStringBuilder.setSpan(new StyleSpan(Typeface.NORMAL), startChar, spanCharsToSetFont, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(readColor), startChar, spanCharsToSetFont, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }

            } else if (c2 != null && c2.isSelf()) {
                // The icon size is 14 by 11 dp, converted to pixels for the current screen
                // density.
                int pixel14 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, holder.context.getResources().getDisplayMetrics());
                int pixel11 = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11, holder.context.getResources().getDisplayMetrics()));
                // A failed or pending last message shows the not-sent icon instead of the reply
                // arrow.
                Drawable replyIcon = holder.context.getResources().getDrawable(MessageUtils.isFailedOrPending(mailThread.getLastMessage()) ? R.drawable.not_sent : R.drawable.reply_arrow);
                replyIcon.setBounds(0, 0, pixel14, pixel11);
                ImageSpan span2 = new ImageSpan(replyIcon, ImageSpan.ALIGN_BASELINE);
                // The image span replaces the first leading space, character 0 to 1.
                spannableStringBuilder.setSpan(span2, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            snippetText.setText(spannableStringBuilder);
            // The count shows only for two or more messages, for example "3"; zero or one hides
            // it.
            if (mailThread.getMessageCount() <= 1) {
                holder.countView.setVisibility(View.GONE);
            } else {
                holder.countView.setVisibility(View.VISIBLE);
                holder.countView.setText(String.valueOf(mailThread.getMessageCount()));
            }
            holder.starView.setVisibility(View.GONE);
        }
        // The holder's flag is synced with the adapter so toggleActivation can later tell whether
        // the state changed.
        holder.selected = adapter.isSelected(position);
        if (pinned) {
            // The date line is visible only for pinned rows.
            holder.dateView.setVisibility(View.VISIBLE);
        } else {
            holder.dateView.setVisibility(View.GONE);
        }
        if (showDivider) {
            holder.dividerView.setVisibility(View.VISIBLE);
        } else {
            holder.dividerView.setVisibility(View.GONE);
        }
        boolean legacy = adapter.isSelected(position);
        holder.avatar.setFlipped(legacy);
    }

    public static class ThreadHolder extends FlexibleViewHolder {

        public final FrescoFlipView avatar;
        public final ImageView replyArrow;
        public final TextView dateView;
        public final TextView titleView;
        public final TextView descriptionView;
        public final TextView countView;
        public final ImageView attachmentIcon;
        public final ImageView starView;
        public final TextView adView;
        public final SpaceDividerView dividerView;
        public final Context context;
        public final FlexibleAdapter adapter;
        public boolean selected;

        public ThreadHolder(View view, FlexibleAdapter adapter, Context context) {
            super(view, adapter, false);
            this.adapter = adapter;
            this.context = context;
            avatar = (FrescoFlipView) view.findViewById(R.id.avatar);
            replyArrow = (ImageView) view.findViewById(R.id.reply_arrow);
            dateView = (TextView) view.findViewById(R.id.conversation_date);
            titleView = (TextView) view.findViewById(R.id.conversation_title);
            descriptionView = (TextView) view.findViewById(R.id.conversation_description);
            countView = (TextView) view.findViewById(R.id.conversation_count);
            attachmentIcon = (ImageView) view.findViewById(R.id.attachment_icon);
            starView = (ImageView) view.findViewById(R.id.star);
            dividerView = (SpaceDividerView) view.findViewById(R.id.divider);
            adView = (TextView) view.findViewById(R.id.conversation_ad);
        }

        @Override
        public void toggleActivation() {
            super.toggleActivation();
            boolean newState = mAdapter.isSelected(getAdapterPosition());
            if (this.selected != newState) {
                this.selected = newState;
                avatar.setFlippedAnimated(newState, 0);
            }
        }
    }


    @Override
    public long getSortTime() {
        // The timestamp is in seconds; multiplying by 1000L gives milliseconds in long arithmetic,
        // so 90 becomes 90000.
        return thread.mLastMessageTimestamp * 1000L;
    }

    @Override
    public long getGroupKey() {
        // Builds the same "yyyyMMdd" day number as DateHeaderItem.dayKey, in the default time
        // zone, so a row's key equals its day header's key.
        Date date = new Date(thread.mLastMessageTimestamp * 1000L);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String dateString = sdf.format(date);
        return Long.valueOf(dateString);
    }


    @Override
    public String toString() {
        // The output adds the day key and subject to the default text.
        return super.toString() + " || Row || " + this.getGroupKey() + " || sub: " + thread.mSubject;
    }
}
