/*
 * A label thread list for the trash that reports its own section type and says it can be emptied.
 * emptyTrash chooses the folder or the label endpoint by the tag's kind and runs it on the IO
 * scheduler, then the local removal. Only after both complete does it clear and reload the list on
 * the main thread.
 */
package app.threads.list;

import com.pelmezo.android.fullcloud.library.DataStore;
import com.pelmezo.android.fullcloud.library.MailTimeStore;
import com.pelmezo.android.fullcloud.library.Util;
import com.pelmezo.android.fullcloud.network.retrofit.MailtimeAPIManager;

import app.mail.model.MailLabel;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The account's trash, which the main screen's toolbar button empties.
 */
public class TrashFragment extends LabelThreadListFragment {

    public static TrashFragment newInstance(String label) {
        return withLabel(new TrashFragment(), label);
    }

    @Override
    public int getSectionType() {
        return MailTimeStore.TRASH_LIST_UI;
    }

    @Override
    public boolean canBeEmptied() {
        return true;
    }

    /**
     * Empties the trash on the server (as a folder or a label, by the tag's kind), then drops the
     * trashed messages from the database and clears the list.
     */
    public void emptyTrash() {
        // Without a loaded tag there is no id to empty, so nothing is sent.
        if (tag == null) {
            return;
        }
        String accountId = user.mAccount.mAccountId;
        String auth = Util.getBasicAuthToken(accountId);
        MailtimeAPIManager.MailtimeService service = MailtimeAPIManager.getInstance().service;
        // Only a tag whose mObject equals MailLabel.UNIT_FOLDER uses the folder endpoint; any
        // other kind, including null, uses the label endpoint.
        Observable<Void> empty = MailLabel.UNIT_FOLDER.equals(tag.mObject)
                ? service.emptyTrashFolder(auth, tag.mId)
                : service.emptyTrashLabel(auth, tag.mId);
        // concatWith subscribes to the database removal only after the server call completes, so a
        // server error skips the removal, goes to printStackTrace and leaves the list as it was.
        // Emitted items are ignored; only completion clears and refreshes.
        empty.subscribeOn(Schedulers.io())
                .concatWith(DataStore.getInstance().removeMessagesInTrash(accountId, tag.mId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(__ -> {
                }, Throwable::printStackTrace, () -> {
                    listHelper.clear();
                    updateList();
                });
    }
}
