/*
 * Shows a titled list dialog of picture sources and passes the index of the tapped row to an
 * OnDialogChoiceListener. The listener can be set directly through setOnDialogDoneListener. If it
 * is still null when the fragment attaches, it is taken from the target fragment when one is set,
 * or otherwise from the host activity, as long as that object implements the interface. Detaching
 * clears it again.
 */
package com.pelmezo.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

public class AddPictureDialogFragment extends DialogFragment {
    /**
     * Row indexes that onDialogChoice may receive; they match camera and gallery only while the
     * add_picture_array resource lists its items in that order.
     */
    public static final int POSITION_CAMERA = 0;
    public static final int POSITION_GALLERY = 1;
    public interface OnDialogChoiceListener{
        /**
         * call when choice the item
         * @param position usually equals to the position of the list items
         */
        void onDialogChoice(int position);
    }
    
    private OnDialogChoiceListener mListener;
    
    public static AddPictureDialogFragment newInstance(){
        AddPictureDialogFragment fragment = new AddPictureDialogFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }
    
    public AddPictureDialogFragment(){
        super();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Lookup runs only when no listener was set directly. When a target fragment exists but
        // does not implement the interface, the activity is not checked and the listener stays
        // null.
        if(mListener == null){
            Fragment targetFragment = getTargetFragment();
            if(targetFragment != null){
                if(targetFragment instanceof OnDialogChoiceListener){
                    mListener = (OnDialogChoiceListener)targetFragment;
                }
            }else{
                if(activity instanceof OnDialogChoiceListener){
                    mListener = (OnDialogChoiceListener)activity;
                }
            }
        }
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing here makes the next onAttach look the listener up again, so a listener set
        // through setOnDialogDoneListener does not survive a detach.
        mListener = null;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        
        builder.setTitle(R.string.add_picture_dialog_title)
            .setItems(R.array.add_picture_array, new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int position) {
                    // position is the zero-based index of the tapped row in add_picture_array.
                    mListener.onDialogChoice(position);
                }
            });
        return builder.create();
    }
    
    
    /**
     * Returns this so the call can be chained after newInstance.
     */
    public AddPictureDialogFragment setOnDialogDoneListener(OnDialogChoiceListener listener){
        mListener = listener;
        return this;
    }
}
