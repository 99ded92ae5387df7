/*
 * Loads the invite screen's data for whichever registered account is picked in its spinner.
 * Clearing the selection does nothing.
 */
package app.ui.callbacks;

import android.view.View;
import android.widget.AdapterView;

import com.pelmezo.android.fullcloud.InviteFriendsActivity;
import com.pelmezo.android.fullcloud.library.Session;

import app.mail.model.UserProfile2;

public class InviteAccountSelectedListener implements AdapterView.OnItemSelectedListener {
   private final InviteFriendsActivity activity;

   public InviteAccountSelectedListener(InviteFriendsActivity activity) {
      this.activity = activity;
   }

   public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      // The position indexes the session's registered-user list directly, so the spinner's entries
      // must be in the same order as that list.
      UserProfile2 selectedUser = Session.getInstance().getRegisteredUserList().get(position);
      InviteFriendsActivity.loadAccountFor(this.activity, selectedUser);
   }

   public void onNothingSelected(AdapterView<?> parent) {
   }
}
