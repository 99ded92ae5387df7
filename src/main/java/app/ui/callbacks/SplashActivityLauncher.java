/*
 * Entry screen that, unless told to close, asks for phone-state and storage permissions. It then
 * routes to the main screen for a registered user, or to the tutorial otherwise. A cancelled
 * request or any denied permission routes on at once, while a confirmed or fully granted request
 * goes to onPermissionsGranted. An intent carrying the finishAll extra makes the screen close
 * itself, both at creation and when a new intent arrives.
 */
package app.ui.callbacks;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelmezo.android.fullcloud.MainActivity;
import com.pelmezo.android.fullcloud.TutorialActivity;
import com.pelmezo.android.fullcloud.library.Session;

import app.account.callbacks.PermissionCallback;
import modules.platform.analytics.common.ChannelUtils;
import h.h.a.a.tags.bus.BusHolder;

import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

public class SplashActivityLauncher extends RxAppCompatActivity {
   public Toolbar toolbar;

   /**
    * A null intent, or one without the extra, counts as false.
    */
   public boolean isFinishAllRequested(Intent intent) {
      if(intent == null) {
         return false;
      } else {
         return intent.getBooleanExtra("com.pelmezo.extra.finishAll", false);
      }
   }

   public void navigateToNextScreen() {
      Intent nextIntent;
      if(Session.getInstance().hasRegisteredUser()) {
         nextIntent = new Intent(this, MainActivity.class);
      } else {
         nextIntent = TutorialActivity.createIntent(this, false);
      }

      // This screen finishes right after starting the next one, and the outgoing intent also
      // carries the finishAll extra set to true.
      nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      nextIntent.putExtra("com.pelmezo.extra.finishAll", true);
      this.startActivity(nextIntent);
      this.finish();
   }

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if(this.isFinishAllRequested(this.getIntent())) {
         this.finish();
      } else {
         FirebaseAnalytics.getInstance(this);
         // Request code 1 here must match the check in onRequestPermissionsResult.
         ChannelUtils.requestPermissionsWithRationale(this, new String[]{"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 1, new PermissionCallback() {
            public void onCancel() {
               SplashActivityLauncher.this.navigateToNextScreen();
            }

            public void onConfirm() {
               SplashActivityLauncher.this.onPermissionsGranted();
            }
         });
      }
   }

   public void onNewIntent(Intent intent) {
      // The finish check runs before super.onNewIntent, so the activity is already finishing when
      // the superclass receives the intent.
      if(this.isFinishAllRequested(intent)) {
         this.finish();
      }

      super.onNewIntent(intent);
   }

   public void onPermissionsGranted() {
   }

   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      if(requestCode == 1) {
         int[] results = grantResults;
         int count = grantResults.length;

         // Any result other than 0 (PERMISSION_GRANTED) routes on at once. An empty results array,
         // as when the request is interrupted, falls through to onPermissionsGranted.
         for(int index = 0; index < count; ++index) {
            int grantResult = results[index];
            if(grantResult != 0) {
               this.navigateToNextScreen();
               return;
            }
         }

         this.onPermissionsGranted();
      }

   }

   public void onResume() {
      super.onResume();
   }

   public void onStart() {
      super.onStart();
      // This registration is undone in onStop, so the bus holds this activity only while it is
      // started.
      BusHolder.getBus().register(this);
   }

   public void onStop() {
      super.onStop();
      BusHolder.getBus().unregister(this);
   }
}
