/*
 * Handles a failed body fetch from MessageLoadCallback: an HTTP 404 stores an empty body on the
 * message and saves it asynchronously without telling the user, while other errors show a network
 * error snackbar.
 */
package app.conversation.ui;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.library.DataStore;
import com.pelmezo.android.fullcloud.library.Util;

import retrofit2.adapter.rxjava.HttpException;
import rx.functions.Action1;

/** Callback on error loading message body */
public class MessageErrorAction implements Action1<Throwable> {
  public final MessageLoadCallback callback;

  public MessageErrorAction(MessageLoadCallback messageLoadCallback) {
    this.callback = messageLoadCallback;
  }

  @Override
  public void call(Throwable throwable) {
    throwable.printStackTrace();
    if (throwable instanceof HttpException
            && 404 == ((HttpException) throwable).code()) {
      callback.fragment.message.mBody = "";
      DataStore.getInstance().updateMessageAsync(callback.fragment.message);
      return;
    }
    // The 404 branch runs even for a detached fragment; the snackbar needs the fragment still
    // added, since it uses the fragment's root view.
    if (!callback.fragment.isAdded()) {
      return;
    }
    Util.getSnackBarWithCustomizeColor(callback.fragment.rootView, R.string.network_error)
        .show();
  }
}
