/*
 * Shows a conversation's messages in a RecyclerView under a toolbar whose title, meta line and
 * buttons reflect the host ConversationActivity. onAttach captures the activity as the
 * ConversationListener, onCreateView inflates the views, and onActivityCreated wires the adapter,
 * layout manager, touch and refresh listeners, then scrolls to the last message. The scrollState
 * field and the suppressAutoScroll flag are shared with ConversationLayoutManager. That class sets
 * the flag on overscroll and schedules clearSuppressRunnable on handler, which fires
 * onAutoScrollDue and then clears the flag. Finished touches report onListTouched only while
 * suppression is off.
 */
package app.conversation.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.conversation.ui.dialog.ChoiceDialogFragment;
import app.mail.audio.ActivityChecks;
import app.mail.list.ConversationAdapter;
import app.mail.model.Attachment;
import app.mail.model.MessageDetail;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.ConversationActivity;
import com.pelmezo.android.fullcloud.library.Util;

import java.util.Date;

public class ConversationFragment extends androidx.fragment.app.Fragment {
  public ConversationAdapter adapter;

  public ConversationActivity activity;

  public ConversationFragment() {
    // Required empty public constructor.
  }

  public Toolbar toolbar;
  public RecyclerView recyclerView;
  public SwipeRefreshLayout swipeRefreshLayout;

  /**
   * Latest RecyclerView scroll state, kept by the scroll listener and read by
   * ConversationLayoutManager to tell a user drag apart from other scrolling.
   */
  public int scrollState;
  /**
   * Created in onCreate; ConversationLayoutManager posts and cancels clearSuppressRunnable on it.
   */
  public Handler handler;
  /** True if a touch interfered with auto scroll. */
  public boolean suppressAutoScroll;

  /**
   * Runs once the overscroll delay ends: tells the listener auto-scroll is due, then lifts
   * suppression; the null check covers a fragment already detached.
   */
  public Runnable clearSuppressRunnable =
      new Runnable() {
        @Override
        public void run() {
          if (listener != null) {
            listener.onAutoScrollDue();
          }
          suppressAutoScroll = false;
        }
      };

  /**
   * Does nothing before the views and adapter exist or when the list is empty, since an item count
   * of 0 gives last = -1.
   */
  public void scrollToBottom(boolean experienceAutoScroll) {
    if (recyclerView != null && adapter != null) {
      final int last = adapter.getItemCount() - 1;
      if (last >= 0) {
        if (experienceAutoScroll) {
          recyclerView.smoothScrollToPosition(last);
        } else {
          recyclerView.scrollToPosition(last);
        }
      }
    }
  }

  /**
   * Fills the toolbar meta line and sets its click behaviour: in compose mode the info area opens
   * a title-edit dialog, otherwise it shows a new-message label, a blank, or the last message
   * date.
   */
  public void updateHeader() {
    final TextView metaInfo = (TextView) toolbar.findViewById(R.id.conversation_meta_info);
    final View infoView = toolbar.findViewById(R.id.conversation_info);
    final TextView titleView = (TextView) toolbar.findViewById(R.id.conversation_title);

    if (activity.isComposeAction) {
      metaInfo.setText(getString(R.string.email_title_note));
      infoView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // A click can arrive after detach, so the dialog is only built while the fragment is
          // attached and its activity alive.
          if (isAdded() && ActivityChecks.isActivityAlive(getActivity())) {
            ChoiceDialogFragment choiceDialog = new ChoiceDialogFragment();
            Bundle args = new Bundle();
            args.putInt("id", 1);
            args.putBoolean("is_input_dialog", true);
            choiceDialog.setArguments(args);
            choiceDialog.getArguments().putInt("title",
                    R.string.edit_title);
            choiceDialog.getArguments().putInt("message",
                    R.string.edit_title_message);
            // The current title text is passed to the dialog as its input hint.
            String title =  titleView.getText().toString();
            choiceDialog.getArguments().putString("edit_text_hint", title);
            choiceDialog.getArguments().putInt("positive_button", R.string.yes);
            choiceDialog.setNegativeButton(R.string.no);
            // The cast fails if the activity does not implement ChoiceDialogListener.
            choiceDialog.listener = (ChoiceDialogFragment.ChoiceDialogListener) getActivity();
            choiceDialog.show(getFragmentManager(), null);
          }
        }
      });
    } else {

      // An empty thread id means a conversation not yet created.
      if (TextUtils.isEmpty(activity.threadId)) {
        metaInfo.setText(R.string.new_message);
      } else if (activity.thread == null || TextUtils.isEmpty(Util
              .getDateStringWithYearForMessageBundle(new
                      Date(activity.thread.mLastMessageTimestamp * 1000L)))) {
        metaInfo.setText("");
      } else {
        // mLastMessageTimestamp is in seconds; the 1000L factor forces long arithmetic when
        // converting to milliseconds, so 5 becomes 5000 without int overflow.
        metaInfo.setText(Util
                .getDateStringWithYearForMessageBundle(new Date(activity.thread
                        .mLastMessageTimestamp * 1000L)));
      }
      // Clears any compose-mode click handler left by an earlier call.
      infoView.setOnClickListener(null);
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // activity and adapter are first set here, so updateHeader, MoreClickListener and the
    // adapter-based scrolling depend on this having run.
    activity = (ConversationActivity) getActivity();
    // The adapter reads the activity's messages list and forwards message events to listener,
    // which onAttach set before this point.
    adapter = new ConversationAdapter(activity.messages, listener);
    // The custom layout manager detects drags past the list end and drives suppressAutoScroll.
    LinearLayoutManager layoutManager = new ConversationLayoutManager(this, getActivity());
    layoutManager.setOrientation(RecyclerView.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
    recyclerView.setAdapter(adapter);
    if (adapter.getItemCount() != 0) {
      // Scroll to the bottom of conversation.
      recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
    }

    recyclerView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent event) {
        final int action = event.getAction();
        // Only a finger lift or cancel counts as a finished touch; returning false leaves the
        // event to the RecyclerView's own scrolling.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
          if (!suppressAutoScroll && listener != null) {
            listener.onListTouched();
          }
        }
        return false;
      }
    });

    // Pull-to-refresh goes to the activity, though onCreateView leaves the layout disabled.
    swipeRefreshLayout.setOnRefreshListener(activity);

    toolbar.setNavigationIcon(R.drawable.arrow_back_white);
    toolbar.setNavigationOnClickListener(new BackClickListener(this));
    final ImageView overFlowMenu = (ImageView) toolbar.findViewById(R.id.more);
    overFlowMenu.setOnClickListener(new MoreClickListener(this));

    // The thread's subject wins when a thread is loaded; otherwise the activity's subject is used.
    if(activity.thread != null){
      setConversationTitle(activity.thread.mSubject);
    } else{
      setConversationTitle(activity.subject);
    }
    updateHeader();

    // Posting defers the jump until after the current layout pass, so the items are laid out
    // before scrolling to the end.
    new Handler().post(new Runnable() {
      @Override
      public void run() {
        scrollToBottom(false /* experienceAutoScroll */);
      }
    });
  }

  public ConversationListener listener;

  public interface ConversationListener {
    void onMessageOpened(MessageDetail message);

    void onMessageStarred(MessageDetail message);

    void onMessageDeleted(MessageDetail message);

    void onAutoScrollDue();

    void onListTouched();

    void onMessageAction(Attachment attachment, MessageDetail message);

    boolean onMessageMenuItem(int itemId, MessageDetail message);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // The host must implement ConversationListener; otherwise attaching fails with a
      // ClassCastException naming the activity.
      listener = (ConversationListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(
          (activity.toString() + " must implement MessageListener"));
    }
  }

  @Override
  public void onCreate(Bundle savedState) {
    super.onCreate(savedState);
    handler = new Handler();
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.fragment_conversation, container, false);
    toolbar = (Toolbar) view.findViewById(R.id.conversation_toolbar);
    recyclerView = (RecyclerView) view.findViewById(R.id.conversation_list);
    recyclerView.addOnScrollListener(
        new RecyclerView.OnScrollListener() {
          @Override
          public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            scrollState = newState;
          }
        });
    swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.list_swipe_refresh);
    // Pull-to-refresh starts disabled.
    swipeRefreshLayout.setEnabled(false);

    return view;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Cleared on detach so the runnable and the touch handler stop calling into an activity that
    // is gone.
    listener = null;
  }

  public void setConversationTitle(String title) {
    final TextView titleView = (TextView) toolbar.findViewById(R.id.conversation_title);
    // A null or empty title shows the no-subject string instead.
    titleView.setText(TextUtils.isEmpty(title) ? getString(R.string.no_subject) : title);
  }
}
