/*
 * A day header row for a time-sorted list. It turns a Date into a numeric day key for grouping and
 * a sort time that places the header at the edge of that day. The key and sort time are worked out
 * once in the constructor, and getGroupKey and getSortTime return them for the sorting code in
 * SortableItem. On bind the date is shown as relative text in medium Roboto.
 */
package app.mail.list.items;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.pelmezo.android.R;

import app.mail.audio.DateFormatter;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import modules.platform.analytics.common.ChannelUtils;

public class DateHeaderItem extends SortableItem<DateHeaderItem.DateHeaderHolder> {
    public Date date;
    public long dayKey;
    public long endMillis;

    public DateHeaderItem(Date date) {
        super();
        this.date = date;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String dateString = sdf.format(date);

        // The date formatted as "yyyyMMdd" is read as an eight-digit long, so days compare
        // numerically in calendar order and match the keys ThreadItem.getGroupKey builds the same
        // way.
        dayKey = Long.valueOf(dateString);
        endMillis = this.date.getTime();
        // sort at the start of the following day
        try {
            // Parsing the day string back gives midnight of that day in the default time zone, and
            // adding one day gives the start of the next day, which is above the sort time of
            // every row falling on this day.
            endMillis = sdf.parse(dateString).getTime();
            endMillis += DateUtils.DAY_IN_MILLIS;
        } catch (ParseException e) {
            // If parsing fails, endMillis keeps the date's own time set just above.
            e.printStackTrace();
        }

    }

    @Override
    public boolean equals(Object inObject) {
        if (inObject instanceof DateHeaderItem) {
            DateHeaderItem inItem = (DateHeaderItem) inObject;
            // Equality uses only the day, so two headers built from different times on the same
            // day are equal.
            return this.dayKey == inItem.dayKey;
        }
        return false;
    }

    @Override
    public DateHeaderHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new DateHeaderHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, DateHeaderHolder holder, int position, List list) {
        String formattedDate = DateFormatter.formatRelative(date);
        holder.dateView.setText(formattedDate);
        ChannelUtils.applyTypeface(holder.dateView, "fonts/Roboto/Roboto-Medium.ttf");
    }

    @Override
    public int getLayoutRes() {
        // Shares the contact header layout, and the holder below reads the same contact_header
        // view id.
        return R.layout.contact_header;
    }

    public static class DateHeaderHolder extends FlexibleViewHolder {

        public TextView dateView;

        public DateHeaderHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter, true);
            dateView = (TextView) view.findViewById(R.id.contact_header);
        }
    }


    @Override
    public long getSortTime() {
        return this.endMillis;
    }

    @Override
    public long getGroupKey() {
        // Rows and their header share this key, which is how a row is matched to its day.
        return this.dayKey;
    }

    @Override
    public String toString() {
        return super.toString() + " || Header || " + this.dayKey;
    }
}
