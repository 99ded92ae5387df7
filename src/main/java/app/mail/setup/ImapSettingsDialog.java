/*
 * Rebuilds its whole state from the fragment arguments in onCreateDialog. Three ServerLoginForm
 * views are filled with the address and the stored passwords, then overwritten from an
 * AutoConfigError's config when one is present, and a radio group picks which forms are shown.
 * confirm validates and reads only the chosen forms, calls exactly one method of listener, and
 * then dismisses. listener must be set before OK is tapped, because confirm calls it without a
 * check.
 */
package app.mail.setup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.network.retrofit.response.AutoConfigError;
import com.pelmezo.android.fullcloud.network.retrofit.response.CustomConfig;
import com.pelmezo.android.fullcloud.network.retrofit.response.GeneralError;

import app.account.callbacks.ServerLoginForm;

/**
 * Dialog for an account on the user's own servers: IMAP and SMTP (full settings) or Exchange
 * (simple settings), each a ServerLoginForm of username, password, host and port. The user names
 * start as the address and the passwords as the ones given; an AutoConfigError's suggested config
 * fills the rest, and the error's message is shown on top. OK checks the shown forms and hands the
 * values to listener; the dialog closes only then.
 */
public class ImapSettingsDialog extends DialogFragment {
    /**
     * Set by the caller after newInstance. It is not stored in the arguments, so a newly created
     * instance holds null until it is set.
     */
    public ConfigConfirmListener listener;
    /**
     * Read in confirm to decide which forms are validated and sent.
     */
    public RadioGroup typeGroup;
    public ServerLoginForm imapForm;
    public ServerLoginForm smtpForm;
    public ServerLoginForm easForm;

    /**
     * Everything the dialog shows travels in the arguments bundle, so it survives the fragment
     * being recreated; the error goes in as a Serializable.
     */
    public static ImapSettingsDialog newInstance(String email, String imapPassword, String smtpPassword, String easPassword, GeneralError error) {
        ImapSettingsDialog dialog = new ImapSettingsDialog();
        Bundle args = new Bundle();
        args.putString("email", email);
        args.putString("imap_password", imapPassword);
        args.putString("smtp_password", smtpPassword);
        args.putString("eas_password", easPassword);
        args.putSerializable("error", error);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String email = args.getString("email");
        GeneralError error = (GeneralError) args.getSerializable("error");

        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_imap_settings, null);
        imapForm = new ServerLoginForm(getActivity(), view.findViewById(R.id.form_imap));
        smtpForm = new ServerLoginForm(getActivity(), view.findViewById(R.id.form_smtp));
        easForm = new ServerLoginForm(getActivity(), view.findViewById(R.id.form_eas));
        imapForm.title.setText("IMAP");
        smtpForm.title.setText("SMTP");
        easForm.title.setText("Exchange");
        // Host and port start empty; they are filled only when the error carries a suggested
        // config.
        imapForm.setFields(email, args.getString("imap_password"), "", "");
        smtpForm.setFields(email, args.getString("smtp_password"), "", "");
        easForm.setFields(email, args.getString("eas_password"), "", "");

        TextView errorText = (TextView) view.findViewById(R.id.tv_server_error);
        // A null error or an empty message leaves the error view as the layout set it.
        if (error != null && !TextUtils.isEmpty(error.getMessage())) {
            errorText.setText(error.getMessage());
            errorText.setVisibility(View.VISIBLE);
        }

        // IMAP is the default; only a suggested config below can switch to Exchange, for example
        // an empty IMAP host with an Exchange host set, while both hosts set keep IMAP.
        boolean exchange = false;
        if (error instanceof AutoConfigError && ((AutoConfigError) error).getConfig() != null) {
            CustomConfig config = ((AutoConfigError) error).getConfig();
            // An empty suggested user name falls back to the address. Passwords always come from
            // the arguments, never from the config.
            imapForm.setFields(TextUtils.isEmpty(config.getImapUsername()) ? email : config.getImapUsername(),
                    args.getString("imap_password"), config.getImapServerHost(), config.getImapServerPort());
            smtpForm.setFields(TextUtils.isEmpty(config.getSmtpUsername()) ? email : config.getSmtpUsername(),
                    args.getString("smtp_password"), config.getSmtpServerHost(), config.getSmtpServerPort());
            easForm.setFields(TextUtils.isEmpty(config.getEasUsername()) ? email : config.getEasUsername(),
                    args.getString("eas_password"), config.getEasServerHost(), config.getEasServerPort());
            // The Exchange form opens first only when the suggestion has an Exchange host and no
            // IMAP host.
            exchange = TextUtils.isEmpty(config.getImapServerHost()) && !TextUtils.isEmpty(config.getEasServerHost());
        }

        typeGroup = (RadioGroup) view.findViewById(R.id.rg_server_type);
        // The listener is set before check, so every later user change swaps the forms.
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showForms(checkedId == R.id.rb_exchange);
            }
        });
        // check does not fire the listener when that button is already checked, so showForms is
        // also called directly to make the visibility right in every case.
        typeGroup.check(exchange ? R.id.rb_exchange : R.id.rb_imap);
        showForms(exchange);

        // Cancel keeps the default behaviour and closes the dialog without calling listener.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.setup_up_imap_smtp)
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // The positive button is bound once shown, so that a form with an empty field keeps the
        // dialog open.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // getButton returns the button only after the dialog is shown, which is why this
                // runs in onShow; this click listener replaces AlertDialog's own, which would have
                // dismissed.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirm();
                    }
                });
            }
        });
        return dialog;
    }

    public final void showForms(boolean exchange) {
        // Exchange shows only its own form, while IMAP shows the IMAP and SMTP forms together.
        imapForm.view.setVisibility(exchange ? View.GONE : View.VISIBLE);
        smtpForm.view.setVisibility(exchange ? View.GONE : View.VISIBLE);
        easForm.view.setVisibility(exchange ? View.VISIBLE : View.GONE);
    }

    public final void confirm() {
        // The checked radio button, not the visible forms, decides which branch runs.
        if (typeGroup.getCheckedRadioButtonId() == R.id.rb_exchange) {
            // A failed validate returns without calling listener or dismissing, so the dialog
            // stays open for correction.
            if (!easForm.validate()) {
                return;
            }
            listener.onSimpleConfirm(easForm.getPassword(), easForm.getUsername(), easForm.getHost(), easForm.getPort());
        } else {
            // Both forms must validate. The || stops at the IMAP form, so SMTP is not validated
            // while IMAP fails.
            if (!imapForm.validate() || !smtpForm.validate()) {
                return;
            }
            listener.onFullConfirm(imapForm.getUsername(), imapForm.getPassword(), imapForm.getHost(), imapForm.getPort(),
                    smtpForm.getUsername(), smtpForm.getPassword(), smtpForm.getHost(), smtpForm.getPort());
        }
        // Dismissal comes only after the listener call, and only on the two success paths.
        dismiss();
    }
}
