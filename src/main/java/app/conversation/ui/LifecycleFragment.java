/*
 * Republishes each fragment lifecycle callback as a FragmentEvent on a BehaviorSubject, so
 * subscribers can bind work to the fragment's lifecycle. Each override forwards to a dispatch
 * method that calls the superclass and emits the event. Events on the creation side are emitted
 * after super runs, and events on the teardown side before it. As a result, observers see a stage
 * only once it exists and can react before the fragment tears it down.
 */
package app.conversation.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.trello.rxlifecycle.android.FragmentEvent;

import rx.subjects.BehaviorSubject;

public class LifecycleFragment extends Fragment {

  /**
   * A BehaviorSubject replays the most recent event to each new subscriber, so a late subscriber
   * still learns the current lifecycle stage.
   */
  public final BehaviorSubject<FragmentEvent> mLifecycleSubject = BehaviorSubject.create();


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

  private void dispatchCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mLifecycleSubject.onNext(FragmentEvent.CREATE);
  }

  private void dispatchViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    mLifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
  }

  private void dispatchAttach(final Activity activity) {
    super.onAttach(activity);
    mLifecycleSubject.onNext(FragmentEvent.ATTACH);
  }

  private void dispatchDetach() {
    mLifecycleSubject.onNext(FragmentEvent.DETACH);
    super.onDetach();
  }

  private void dispatchDestroy() {
    mLifecycleSubject.onNext(FragmentEvent.DESTROY);
    super.onDestroy();
  }

  /**
   * Unlike the other dispatch methods, this one is package-private, so other classes in this
   * package can call it directly.
   */
  void dispatchDestroyView() {
    mLifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
    super.onDestroyView();
  }

  private void dispatchPause() {
    mLifecycleSubject.onNext(FragmentEvent.PAUSE);
    super.onPause();
  }

  private void dispatchResume() {
    super.onResume();
    mLifecycleSubject.onNext(FragmentEvent.RESUME);
  }

  private void dispatchStart() {
    super.onStart();
    mLifecycleSubject.onNext(FragmentEvent.START);
  }

  private void dispatchStop() {
    mLifecycleSubject.onNext(FragmentEvent.STOP);
    super.onStop();
  }


}
