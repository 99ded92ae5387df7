/*
 * Array adapter for the invite screen's account spinner that colours each drop-down row by whether
 * it is the spinner's current selection. The selection is read from the activity's spinner each
 * time a row is drawn, so the adapter keeps no selection state of its own.
 */
package app.ui.callbacks;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.InviteFriendsActivity;

public class AccountSpinnerAdapter extends ArrayAdapter<String> {
   private final InviteFriendsActivity activity;

   public AccountSpinnerAdapter(InviteFriendsActivity inviteFriendsActivity, Context context, int resource, String[] accountNames) {
      super(context, resource, accountNames);
      this.activity = inviteFriendsActivity;
   }

   public View getDropDownView(int position, View convertView, ViewGroup parent) {
      View view = super.getDropDownView(position, convertView, parent);
      TextView textView = (TextView)view.findViewById(android.R.id.text1);
      // The row layout must contain a TextView with id text1. The selected position gets the blue
      // colour and every other row gets the primary text colour.
      textView.setTextColor(this.activity.getResources().getColor(this.activity.accountSpinner.getSelectedItemPosition() == position?R.color.mailtime_blue:R.color.text_primary));
      return view;
   }
}
