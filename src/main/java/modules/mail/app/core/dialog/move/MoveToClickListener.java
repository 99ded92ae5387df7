/*
 * Turns a tap on the move-to list into one ThreadUpdate: the tapped row's item becomes the target
 * folder, and the captured threads, account and topic go with it.
 */
package modules.mail.app.core.dialog.move;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.BaseAdapter;

import com.pelmezo.android.R;

import java.util.List;

import app.mail.model.MailLabel;
import app.mail.model.MailThread;
import h.h.a.a.tags.bus.BusHolder;
import h.h.a.a.tags.model.ThreadUpdate;

/**
 * Click listener of the move-to dialog that ChannelUtils.createMoveToDialog builds: posts the chosen
 * folder with the selected threads as a ThreadUpdate to the list's topic, the way the list's
 * archive and delete actions do, with a "moved to" message giving the selected count and the folder.
 */
public class MoveToClickListener implements DialogInterface.OnClickListener {

    public final BaseAdapter adapter;
    public final Context context;
    public final int count;
    public final String topic;
    public final String accountId;
    public final List<MailThread> threads;

    public MoveToClickListener(BaseAdapter adapter, Context context, int count, String topic, String accountId, List<MailThread> threads) {
        this.adapter = adapter;
        this.context = context;
        this.count = count;
        this.topic = topic;
        this.accountId = accountId;
        this.threads = threads;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the tapped row's position, so the adapter must hold MailLabel items in the
        // order they are shown.
        MailLabel targetFolder = (MailLabel) adapter.getItem(which);
        // moved_to is formatted with the count and then the folder's display name. The count is
        // passed in separately from the threads list.
        BusHolder.postToTopic(topic, new ThreadUpdate(targetFolder, accountId, threads,
                context.getString(R.string.moved_to, count, targetFolder.mDisplayName)));
    }
}
