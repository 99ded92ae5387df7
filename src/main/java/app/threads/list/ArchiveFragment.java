/*
 * Lists the threads of the label given to newInstance and reports the archive section type to the
 * shared thread-list code.
 */
package app.threads.list;

import com.pelmezo.android.fullcloud.library.MailTimeStore;

/**
 * The account's archive.
 */
public class ArchiveFragment extends LabelThreadListFragment {

    public static ArchiveFragment newInstance(String label) {
        return withLabel(new ArchiveFragment(), label);
    }

    @Override
    public int getSectionType() {
        return MailTimeStore.ARCHIVE_LIST_UI;
    }
}
