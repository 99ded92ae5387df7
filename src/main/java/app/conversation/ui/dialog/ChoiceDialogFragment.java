/*
 * Builds an AlertDialog entirely from the arguments Bundle. newInstance creates the Bundle and the
 * setters write into it, so the setters work only on instances made by newInstance. onCreateDialog
 * reads whichever keys are present. Every item or button click goes through onClick to the
 * listener, tagged with the dialog's id.
 */
package app.conversation.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

/**
 * Dialog built from its arguments Bundle (an id, a title, a message, an input field, a list of
 * items, buttons). A tapped item or button reaches the listener with the dialog's id: for items
 * "option" is the item's index, for buttons a DialogInterface.BUTTON_* constant, and "value" is
 * the typed text of an input dialog.
 */
public class ChoiceDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    public interface ChoiceDialogListener {
        void onDialogOptionSelected(DialogInterface dialog, int dialogId, int option, String value);
    }

    /**
     * Set by the caller after creation. While it is null, clicks are dropped.
     */
    public ChoiceDialogListener listener;
    /**
     * Created only for input dialogs. Otherwise it stays null and the listener receives a null
     * value.
     */
    public EditText input;

    public static ChoiceDialogFragment newInstance(int id) {
        ChoiceDialogFragment fragment = new ChoiceDialogFragment();
        Bundle args = new Bundle();
        args.putInt("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    public ChoiceDialogFragment setTitle(String title) {
        // getArguments is non-null only for instances from newInstance. On a fragment built with
        // the plain constructor, this throws.
        getArguments().putString("title_string", title);
        return this;
    }

    /**
     * A string-array resource id, read with getTextArray in onCreateDialog.
     */
    public ChoiceDialogFragment setItems(int items) {
        getArguments().putInt("items", items);
        return this;
    }

    public ChoiceDialogFragment setNegativeButton(int negativeButton) {
        getArguments().putInt("negative_button", negativeButton);
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // is_input_dialog, edit_text_hint, title, message and positive_button have no setters here
        // and must be put into the Bundle directly.
        if (args.getBoolean("is_input_dialog")) {
            input = new EditText(getActivity());
            if (args.containsKey("edit_text_hint")) {
                input.setHint(args.getString("edit_text_hint"));
            }
            builder.setView(input);
        }
        if (args.containsKey("title")) {
            builder.setTitle(args.getInt("title"));
        }
        // When both title keys are present, title_string wins because it is applied second.
        if (args.containsKey("title_string")) {
            builder.setTitle(args.getString("title_string"));
        }
        if (args.containsKey("message")) {
            builder.setMessage(args.getInt("message"));
        }
        if (args.containsKey("positive_button")) {
            builder.setPositiveButton(args.getInt("positive_button"), this);
        }
        if (args.containsKey("negative_button")) {
            builder.setNegativeButton(args.getInt("negative_button"), this);
        }
        if (args.containsKey("items")) {
            // Items and buttons share this listener, which is why option is either an item index
            // or a negative DialogInterface.BUTTON_ constant.
            builder.setItems(getResources().getTextArray(args.getInt("items")), this);
        }
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (listener != null) {
            // Read at click time, so it is whatever text the field holds when the button is
            // pressed.
            String text = input != null ? input.getText().toString() : null;
            // The id given to newInstance lets one listener tell several dialogs apart.
            listener.onDialogOptionSelected(dialog, getArguments().getInt("id"), which, text);
        }
    }
}
