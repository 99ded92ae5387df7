/*
 * The summary and the views can arrive in either order: setInvitationSummary may run before or
 * after onCreateView, and both call showSummary, which draws only when both are present. The two
 * buttons forward to the listener, which has to be set before they are clicked.
 */
package app.ui.callbacks.invite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.parser.model.InvitationSummary;

/**
 * The invite screen's first page: how many friends the selected account has invited and its
 * referral code, with the ways on to the contact picker and to the invitation history.
 */
public class InviteSummaryFragment extends Fragment {
    /**
     * Read by the click lambdas at click time, so the host can set it after the view exists but
     * before any click.
     */
    public Listener listener;
    public InvitationSummary summary;
    public TextView invitedCountView;
    public TextView referralCodeView;

    public interface Listener {
        void onInviteClick();

        void onHistoryClick();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_invite_summary, container, false);
        invitedCountView = (TextView) rootView.findViewById(R.id.invite_summary_count);
        referralCodeView = (TextView) rootView.findViewById(R.id.invite_summary_code);
        rootView.findViewById(R.id.invite_friends).setOnClickListener(v -> listener.onInviteClick());
        rootView.findViewById(R.id.history_messages).setOnClickListener(v -> listener.onHistoryClick());
        showSummary();
        return rootView;
    }

    /**
     * Keeps the server's summary for the selected account and shows it once the view exists.
     */
    public void setInvitationSummary(InvitationSummary summary) {
        this.summary = summary;
        showSummary();
    }

    public void showSummary() {
        // Checking the count view alone is enough because both views are assigned together in
        // onCreateView.
        if (invitedCountView == null || summary == null) {
            return;
        }
        // A null email list counts as zero; for example, three emails show "3".
        invitedCountView.setText(String.valueOf(summary.getEmails() == null ? 0 : summary.getEmails().size()));
        referralCodeView.setText(summary.getReferralCode());
    }
}
