/*
 * Lists conversation threads for a ListView and adds one footer row after them that shows paging
 * state. There are two view types: 0 for a thread row and 1 for the footer. getView picks the
 * branch for each. Callers set footerState and then refresh the adapter so the footer shows a
 * spinner or a message. Thread rows use a bold colour when unread and a normal colour when read.
 */
package app.mail.list;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelmezo.android.R;

import app.conversation.ConversationViewHolder2;
import app.mail.model.ConversationThread;

import java.util.List;

public class ShortMailAdapter extends BaseAdapter {
    public final List<ConversationThread> mails;
    public final LayoutInflater inflater;
    public final Context context;
    /**
     * loadingView and footerText are set only when a footer view is inflated. The footer branch of
     * getView updates the footer these fields last pointed at.
     */
    public SimpleDraweeView loadingView;
    public TextView footerText;
    // 0 = loading, 1 = click to load more, 2 = network error, 3 = no data
    public int footerState = 1;

    public ShortMailAdapter(Context context, List<ConversationThread> mails) {
        this.mails = mails;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    @Override
    public int getCount() {
        int count = 0;
        // An empty list shows no footer either. Three threads give 4 rows, and position 3 is the
        // footer.
        if (mails.isEmpty()) {
            count = 0;
        } else {
            // one extra row for the footer
            count = mails.size() + 1;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // The footer position has no data item and returns null.
        if (position < mails.size()) {
            return mails.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // This must match the two values getItemViewType returns so that ListView recycles views
        // by type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 threads, positions 0–2 give 0 and position 3 gives 1.
        return position < mails.size() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0:
                // ListView hands back a view of the same type, so the tag is a
                // ConversationViewHolder2 here.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.short_mail_list_item_layout, parent, false);
                    convertView.setTag(new ConversationViewHolder2(convertView, context));
                }
                ConversationViewHolder2 vh = (ConversationViewHolder2) convertView.getTag();
                ConversationThread mailThread = mails.get(position);
                // Both branches set both colour and typeface, so a recycled row never keeps the
                // style of the thread it showed before.
                if (mailThread.mUnRead) {
                    vh.dateView.setTextColor(vh.context.getResources().getColor(R.color.unread_email_text_color));
                    vh.dateView.setTypeface(null, Typeface.BOLD);
                    vh.titleView.setTextColor(vh.context.getResources().getColor(R.color.unread_email_text_color));
                    vh.titleView.setTypeface(null, Typeface.BOLD);
                    vh.descriptionView.setTextColor(vh.context.getResources().getColor(R.color.unread_email_text_color));
                    vh.descriptionView.setTypeface(null, Typeface.BOLD);
                } else {
                    vh.dateView.setTextColor(vh.context.getResources().getColor(R.color.read_email_text_color));
                    vh.dateView.setTypeface(null, Typeface.NORMAL);
                    vh.titleView.setTextColor(vh.context.getResources().getColor(R.color.read_email_text_color));
                    vh.titleView.setTypeface(null, Typeface.NORMAL);
                    vh.descriptionView.setTextColor(vh.context.getResources().getColor(R.color.read_email_text_color));
                    vh.descriptionView.setTypeface(null, Typeface.NORMAL);
                }
                vh.dateView.setText(mailThread.getParticipantsText());
                String mSubject = mailThread.mSubject;
                if (TextUtils.isEmpty(mSubject)) {
                    vh.titleView.setText(R.string.no_subject);
                } else {
                    vh.titleView.setText(mSubject);
                }
                vh.descriptionView.setText(mailThread.mSnippet);
                // The message count comes from the thread's id list; it is hidden for one id or
                // none.
                if (mailThread.mMessageIdList.size() <= 1) {
                    vh.countView.setVisibility(View.GONE);
                } else {
                    vh.countView.setVisibility(View.VISIBLE);
                    vh.countView.setText(String.valueOf(mailThread.mMessageIdList.size()));
                }
                break;
            default:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.mail_thread_footer_item_layout, parent, false);
                    footerText = (TextView) convertView.findViewById(R.id.no_data_text);
                    loadingView = (SimpleDraweeView) convertView.findViewById(R.id.loading_progress_bar);
                    PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
                    builder.setUri(Uri.parse("res://" + context.getPackageName() + "/" + R.drawable.loading_24fps));
                    builder.setAutoPlayAnimations(true);
                    AbstractDraweeController controller = builder.build();
                    loadingView.setController(controller);
                }

                // State 0 shows only the spinner; states 1, 2 and 3 show only the text. Any other
                // value leaves the footer as it was.
                switch (footerState) {
                    case 1:
                        loadingView.setVisibility(View.GONE);
                        footerText.setVisibility(View.VISIBLE);
                        footerText.setText(R.string.load_more);
                        break;
                    case 2:
                        loadingView.setVisibility(View.GONE);
                        footerText.setVisibility(View.VISIBLE);
                        footerText.setText(R.string.network_error_try_again);
                        break;
                    case 3:
                        loadingView.setVisibility(View.GONE);
                        footerText.setVisibility(View.VISIBLE);
                        footerText.setText(R.string.no_data);
                        // Only the no-data state clears the text's click listener; the other
                        // states leave it as it is.
                        footerText.setOnClickListener(null);
                        break;
                    case 0:
                        loadingView.setVisibility(View.VISIBLE);
                        footerText.setVisibility(View.GONE);
                        break;
                }
        }

        return convertView;
    }
}
