/*
 * Builds an AlertDialog from values stored in the fragment's argument Bundle and reports button or
 * list-item clicks to one listener. A static factory creates the Bundle with the dialog id and
 * input flag, the chained setters add more keys to that same Bundle, and onCreateDialog reads back
 * whichever keys are present. The listener comes from an explicit setter or, if still unset when
 * the fragment attaches, from the target fragment or the host activity. Each click passes the
 * stored dialog id, the clicked button or item index and, for input dialogs, the typed text.
 */
package com.pelmezo.android.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.widget.EditText;

public class SimpleDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    /**
     * Receives the id given to newInstance, the which value of the click, and the typed text or
     * null when the dialog has no input field.
     */
    public static interface OnDialogDoneListener {
        public void onDialogDone(DialogInterface dialog, int dialogType, int button, String text);
    }

    /**
     * Any int may be passed to newInstance as the id; it is stored in the arguments and only
     * echoed back to the listener on each click.
     */
    public static final int DIALOG_UNDEFINED = -1;
    public static final int DIALOG_EDIT_MAIL_TITLE = 1;
    public static final int DIALOG_RESPONSE_PARTICIPANT = 2;
    public static final int DIALOG_PARTICIPANT_ACTION = 3;

    /**
     * Title and message each have one key for a resource id and one for a plain string, so both
     * forms can be stored side by side without overwriting each other.
     */
    private static final String ARG_DIALOG_ID = "id";
    private static final String ARG_DIALOG_ICON = "icon";
    private static final String ARG_DIALOG_TITLE = "title";
    private static final String ARG_DIALOG_TITLE_STRING = "title_string";
    private static final String ARG_DIALOG_MESSAGE = "message";
    private static final String ARG_DIALOG_MESSAGE_STRING = "message_string";
    private static final String ARG_DIALOG_EDIT_TEXT_HINT = "edit_text_hint";
    private static final String ARG_DIALOG_ITEMS = "items";
    private static final String ARG_DIALOG_NEGATIVE_BUTTON = "negative_button";
    private static final String ARG_DIALOG_NEUTRAL_BUTTON = "neutral_button";
    private static final String ARG_DIALOG_POSITIVE_BUTTON = "positive_button";
    private static final String ARG_IS_INPUT_DIALOG = "is_input_dialog";

    /**
     * Set by onCreateDialog and used by dismiss; null until the dialog has been created.
     */
    private Dialog mDialog;
    /**
     * Not stored in the arguments, so a recreated fragment starts with null here and onAttach
     * falls back to the target fragment or activity.
     */
    private OnDialogDoneListener mListener;
    /**
     * Created only for input dialogs; onClick reads its text when it is non-null.
     */
    private EditText mInput;

    public static SimpleDialogFragment newInstance(int id) {
        return newInstance(id, false);
    }

    /**
     * The setters below write into this Bundle through getArguments() with no null check, so they
     * must be called on an instance made here.
     */
    public static SimpleDialogFragment newInstance(int id, boolean isInputDialog) {
        SimpleDialogFragment simpleDialogFragment = new SimpleDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_DIALOG_ID, id);
        args.putBoolean(ARG_IS_INPUT_DIALOG, isInputDialog);
        simpleDialogFragment.setArguments(args);
        return simpleDialogFragment;
    }

    public SimpleDialogFragment setIcon(int icon) {
        getArguments().putInt(ARG_DIALOG_ICON, icon);
        return this;
    }

    /**
     * If both a resource title and a string title are set, onCreateDialog applies the resource
     * first and the string second, so the string is shown; the same holds for the message.
     */
    public SimpleDialogFragment setTitle(int title) {
        getArguments().putInt(ARG_DIALOG_TITLE, title);
        return this;
    }

    public SimpleDialogFragment setTitle(String title) {
        getArguments().putString(ARG_DIALOG_TITLE_STRING, title);
        return this;
    }

    public SimpleDialogFragment setMessage(int message) {
        getArguments().putInt(ARG_DIALOG_MESSAGE, message);
        return this;
    }

    public SimpleDialogFragment setMessage(String message) {
        getArguments().putString(ARG_DIALOG_MESSAGE_STRING, message);
        return this;
    }

    public SimpleDialogFragment setEditTextHint(String hint) {
        getArguments().putString(ARG_DIALOG_EDIT_TEXT_HINT, hint);
        return this;
    }

    /**
     * Takes a string-array resource id; a click on an item reports the item's position as the
     * button value.
     */
    public SimpleDialogFragment setItems(int items) {
        getArguments().putInt(ARG_DIALOG_ITEMS, items);
        return this;
    }

    public SimpleDialogFragment setPositiveButton(int positiveButton) {
        getArguments().putInt(ARG_DIALOG_POSITIVE_BUTTON, positiveButton);
        return this;
    }

    public SimpleDialogFragment setNeutralButton(int neutralButton) {
        getArguments().putInt(ARG_DIALOG_NEUTRAL_BUTTON, neutralButton);
        return this;
    }

    public SimpleDialogFragment setNegativeButton(int negativeButton) {
        getArguments().putInt(ARG_DIALOG_NEGATIVE_BUTTON, negativeButton);
        return this;
    }

    public SimpleDialogFragment setParentActivityAsOnDialogDoneListener() {
        // getActivity() is null before attach, which leaves the listener null and lets onAttach
        // pick one; an attached activity that does not implement the interface throws
        // ClassCastException here.
        mListener = (OnDialogDoneListener) getActivity();
        return this;
    }

    public SimpleDialogFragment setOnDialogDoneListener(OnDialogDoneListener listener) {
        mListener = listener;
        return this;
    }

    public void show(FragmentManager manager) {
        // The null tag means the fragment cannot later be looked up by tag.
        show(manager, null);
    }

    @Override
    public void dismiss() {
        // Does nothing before onCreateDialog has run, since mDialog is still null.
        if (mDialog != null) mDialog.dismiss();
    }

    /*****************************************************************************************
     * Callbacks
     *****************************************************************************************/

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // An explicitly set listener takes priority; otherwise a target fragment is used if one is
        // set, and the activity only when there is no target at all, so a target that does not
        // implement the interface leaves the listener null.
        if (mListener == null) {
            Fragment targetFragment = getTargetFragment();

            if (targetFragment != null) {
                if (targetFragment instanceof OnDialogDoneListener) {
                    mListener = (OnDialogDoneListener) getTargetFragment();
                }
            } else if (activity instanceof OnDialogDoneListener) {
                mListener = (OnDialogDoneListener) activity;
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // newInstance always stores this flag, so the field is added exactly when true was passed.
        if (args.containsKey(ARG_IS_INPUT_DIALOG)) {
            boolean isInputDialog = args.getBoolean(ARG_IS_INPUT_DIALOG);
            if (isInputDialog) {
                mInput = new EditText(getActivity());
                if (args.containsKey(ARG_DIALOG_EDIT_TEXT_HINT)) {
                    String hint = args.getString(ARG_DIALOG_EDIT_TEXT_HINT);
                    mInput.setHint(hint);
                }
                builder.setView(mInput);
            }
        }
        if (args.containsKey(ARG_DIALOG_ICON)) {
            builder.setIcon(args.getInt(ARG_DIALOG_ICON));
        }
        if (args.containsKey(ARG_DIALOG_TITLE)) {
            builder.setTitle(args.getInt(ARG_DIALOG_TITLE));
        }
        if (args.containsKey(ARG_DIALOG_TITLE_STRING)) {
            builder.setTitle(args.getString(ARG_DIALOG_TITLE_STRING));
        }
        if (args.containsKey(ARG_DIALOG_MESSAGE)) {
            builder.setMessage(args.getInt(ARG_DIALOG_MESSAGE));
        }
        if (args.containsKey(ARG_DIALOG_MESSAGE_STRING)) {
            builder.setMessage(args.getString(ARG_DIALOG_MESSAGE_STRING));
        }
        // Every button and the item list use this fragment as click handler, so all clicks reach
        // onClick.
        if (args.containsKey(ARG_DIALOG_POSITIVE_BUTTON)) {
            builder.setPositiveButton(args.getInt(ARG_DIALOG_POSITIVE_BUTTON), this);
        }
        if (args.containsKey(ARG_DIALOG_NEUTRAL_BUTTON)) {
            builder.setNeutralButton(args.getInt(ARG_DIALOG_NEUTRAL_BUTTON), this);
        }
        if (args.containsKey(ARG_DIALOG_NEGATIVE_BUTTON)) {
            builder.setNegativeButton(args.getInt(ARG_DIALOG_NEGATIVE_BUTTON), this);
        }
        if (args.containsKey(ARG_DIALOG_ITEMS)) {
            builder.setItems(getResources().getTextArray(args.getInt(ARG_DIALOG_ITEMS)), this);
        }
        // Kept so dismiss can close this exact dialog.
        mDialog = builder.create();

        return mDialog;
    }

    /*****************************************************************************************
     * DialogInterface.OnClickListener
     *****************************************************************************************/

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Clicks with no listener are ignored. For buttons, which is a DialogInterface constant
        // such as BUTTON_POSITIVE (-1) or BUTTON_NEGATIVE (-2); for list items it is the position,
        // e.g. 0 for the first item.
        if (mListener != null) {
            String text = null;
            // Gives null for dialogs without an input field and an empty string for an input
            // dialog left blank.
            if (mInput != null) {
                text = mInput.getText().toString();
            }
            mListener.onDialogDone(dialogInterface, getArguments().getInt(ARG_DIALOG_ID), which, text);
        }
    }
}
