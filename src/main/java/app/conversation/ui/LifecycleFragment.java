package app.conversation.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import h.k.a.h.b;

/**
 * Publishes each lifecycle event to mLifecycleSubject for subscribers.
 */
public class LifecycleFragment extends Fragment {

  public final r.v.b<b> mLifecycleSubject = r.v.b.f();


  @Override public void onAttach(final Activity activity) {
    dispatchAttach(activity);
  }

  @Override public void onCreate(final Bundle savedInstanceState) {
    dispatchCreate(savedInstanceState);
  }

  @Override public void onViewCreated(final View view, final Bundle savedInstanceState) {
    dispatchViewCreated(view, savedInstanceState);
  }

  @Override public void onDestroy() {
    dispatchDestroy();
  }

  @Override public void onDestroyView() {
    dispatchDestroyView();
  }

  @Override public void onDetach() {
    dispatchDetach();
  }

  @Override public void onPause() {
    dispatchPause();
  }

  @Override public void onResume() {
    dispatchResume();
  }

  @Override public void onStart() {
    dispatchStart();
  }

  @Override public void onStop() {
    dispatchStop();
  }

  /**
   * Creation-side events are emitted after super, so subscribers see a set-up fragment.
   */
  private void dispatchCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mLifecycleSubject.a(b.CREATE);
  }

  private void dispatchViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    mLifecycleSubject.a(b.CREATE_VIEW);
  }

  private void dispatchAttach(final Activity activity) {
    super.onAttach(activity);
    mLifecycleSubject.a(b.ATTACH);
  }

  /**
   * Teardown-side events are emitted before super, while the fragment is still usable.
   */
  private void dispatchDetach() {
    mLifecycleSubject.a(b.DETACH);
    super.onDetach();
  }

  private void dispatchDestroy() {
    mLifecycleSubject.a(b.DESTROY);
    super.onDestroy();
  }

  private void dispatchDestroyView() {
    mLifecycleSubject.a(b.DESTROY_VIEW);
    super.onDestroyView();
  }

  private void dispatchPause() {
    mLifecycleSubject.a(b.PAUSE);
    super.onPause();
  }

  private void dispatchResume() {
    super.onResume();
    mLifecycleSubject.a(b.RESUME);
  }

  private void dispatchStart() {
    super.onStart();
    mLifecycleSubject.a(b.START);
  }

  private void dispatchStop() {
    mLifecycleSubject.a(b.STOP);
    super.onStop();
  }


}
