/*
 * Error callback for the invitation request: it prints the throwable's stack trace, shows a
 * network-error toast while the fragment is attached, and hides the mask and the invite button's
 * progress bar.
 */
package app.conversation.ui;

import android.view.View;
import android.widget.Toast;

import com.pelmezo.android.R;

import rx.functions.Action1;

public class InviteErrorAction implements Action1 {

    public final ContactPickerFragment fragment;

    public InviteErrorAction(ContactPickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call(Object o) {
        ((Throwable) o).printStackTrace();
        if (fragment.isAdded()) {
            Toast.makeText(fragment.getActivity(), R.string.network_error_try_again, Toast.LENGTH_SHORT).show();
        }
        // These two steps run even when the fragment is detached, undoing the mask and progress
        // state that InviteSendClickListener turned on.
        fragment.mask.setVisibility(View.GONE);
        fragment.inviteButton.setProgressBar(false);
    }
}
