/*
 * Shows one section's list of mail threads, loaded ten at a time from the threads endpoint and
 * added as the user scrolls, with pull-to-refresh and a retry panel when a first load is empty or
 * fails. initThreads sends each request, and its callback fills mMailThreads, which is the list
 * handed to the adapter. The callback then calls endLoading, which tells the EndlessListView the
 * outcome and advances mPageNumber. Section 0 keeps only threads flagged important, while other
 * sections keep all of them. Loaded threads and the next page number are saved in the instance
 * state and reused on recreation instead of being fetched again. Tapping a thread marks its
 * messages and the thread read, clears the flag on the same thread in the sibling section's
 * fragment, then opens the conversation.
 */
package com.pelmezo.android;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.pelmezo.android.datastructure.ContactList;
import com.pelmezo.android.datastructure.MailThread;
import com.pelmezo.android.datastructure.ShortMessage;
import com.pelmezo.android.library.EndlessListView;
import com.pelmezo.android.library.Session;
import com.pelmezo.android.library.Util;
import com.pelmezo.android.network.BaseAPIRequest;
import com.pelmezo.android.network.NetworkCallback;
import com.pelmezo.android.network.SetMessageReadStateRequest;
import com.pelmezo.android.network.SetThreadAsReadRequest;
import com.pelmezo.android.parser.ThreadsParser;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends Fragment implements EndlessListView.OnEndlessListViewListener,
    SwipeRefreshLayout.OnRefreshListener {

  private static final String EXTRA_THREADS = "threads";
  private static final String EXTRA_PAGE_NUMBER = "page_number";

  private EndlessListView mListView;
  private MailThreadListAdapter mMailThreadListAdapter;
  /**
   * Handed to the adapter in onCreateView; the load callback and addThread change it in place and
   * then notify the adapter.
   */
  private List<MailThread> mMailThreads = new ArrayList<>();
  /**
   * Next page to request when the list view asks for more: 0 before any successful load, 1 after
   * page 0 succeeds, then one higher after each later success.
   */
  private int mPageNumber = 0;
  private SwipeRefreshLayout mSwipeRefreshLayout;
  /**
   * Read from the arguments; 0 selects the important-only filter in initThreads and decides which
   * sibling fragment markThreadAsRead updates.
   */
  private int mSectionNumber;
  private static final String ARG_SECTION_NUMBER = "section_number";
  private View mNoDataView;
  private View mLoadingView;

  /**
   * Returns a new instance of this fragment for the given section number.
   */
  public static MainFragment newInstance(int sectionNumber) {
    MainFragment fragment = new MainFragment();
    Bundle args = new Bundle();
    args.putInt(ARG_SECTION_NUMBER, sectionNumber);
    fragment.setArguments(args);
    return fragment;
  }

  public MainFragment() {
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_main, container, false);
    mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);

    initSwipeRefreshLayout(rootView);

    mListView = (EndlessListView) rootView.findViewById(R.id.content_view);
    mListView.setEmptyView(rootView.findViewById(android.R.id.empty));
    mNoDataView = rootView.findViewById(R.id.no_data_view);
    mLoadingView = rootView.findViewById(R.id.loading_progress_bar);

    // Restored threads replace the empty list before the adapter is created, so the adapter is
    // built on the restored list.
    if (savedInstanceState != null) {
      mMailThreads = savedInstanceState.getParcelableArrayList(EXTRA_THREADS);
      mPageNumber = savedInstanceState.getInt(EXTRA_PAGE_NUMBER);
    }

    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MailThread mailThread = (MailThread) mListView.getItemAtPosition(position);
        markThreadAsRead(mailThread);
        openMailThread(mailThread);
      }
    });

    mMailThreadListAdapter = new MailThreadListAdapter(getActivity(), mMailThreads);
    mListView.setAdapter(mMailThreadListAdapter);
    mListView.setOnEndlessListViewListener(this);

    // The first page is fetched only when nothing was restored.
    if (mMailThreads.isEmpty()) {
      initThreads(0);
    } else {
      // Restored threads are shown as-is; only the list view is told loading ended, so
      // mPageNumber stays at the saved next page.
      mListView.endLoading(0, mPageNumber);
    }
    return rootView;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    outState.putParcelableArrayList(EXTRA_THREADS, (ArrayList<? extends Parcelable>) mMailThreads);
    outState.putInt(EXTRA_PAGE_NUMBER, mPageNumber);
  }

  @Override
  public void onRefresh() {
    initThreads(0);
  }

  @Override
  public void beginLoading() {
    initThreads(mPageNumber);
  }

  @Override
  public void endLoading(int status, int page) {
    mListView.endLoading(status, page);
    // status 0: page loaded successfully
    if (status == 0) {
      // A successful page 0, from a first load or a refresh, resets paging so the next scroll asks
      // for page 1; later pages step forward, so after page 2 loads the next request is page 3.
      if (page == 0) {
        mPageNumber = 1;
      } else {
        mPageNumber++;
      }
    }
  }

  private void openMailThread(MailThread mailThread) {
    // Opens the conversation screen with the thread, its subject and the contact list of its last
    // message.
    ContactList contactList = mailThread.getLastMessage().getContactList();
    startActivity(
        ConversationActivity.createIntent(getActivity(), mailThread, mailThread.getSubject(),
            contactList));
  }

  private void initSwipeRefreshLayout(View rootView) {
    mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
    mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        initThreads(0);
      }
    });
    mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
        android.R.color.holo_green_light, android.R.color.holo_orange_light,
        android.R.color.holo_red_light);
    // This replaces the anonymous listener set above, so pulls are handled by this fragment's
    // onRefresh.
    mSwipeRefreshLayout.setOnRefreshListener(this);
  }

  /**
   * Page 0 clears the list on success and reports problems through the full-screen empty views;
   * later pages report success, failure or end of data to the list view through endLoading.
   */
  private void initThreads(final int page) {
    showLoading();
    NetworkCallback<List<MailThread>> newsFeedCallback = new NetworkCallback<List<MailThread>>() {
      @Override
      public void onSuccess(List<MailThread> mailThreadList) {
        mSwipeRefreshLayout.setRefreshing(false);
        // An empty first page shows the no-data panel; an empty later page means paging has
        // reached the end.
        if (mailThreadList.isEmpty()) {
          if (page == 0) {
            setNoDataEmptyView();
          } else {
            // status 2: no more items to load
            endLoading(2, page);
          }
        } else {
          if (page == 0) {
            // The list is cleared only after a successful response, so the old threads stay
            // visible if a refresh fails.
            mMailThreads.clear();
          }
          // Because section 0 keeps only important threads, a page can add fewer than ten items,
          // or none, and still count as loaded.
          if (mSectionNumber == 0) {
            for (MailThread mailThread : mailThreadList) {
              if (mailThread.isImportant()) {
                mMailThreads.add(mailThread);
              }
            }
          } else {
            mMailThreads.addAll(mailThreadList);
          }

          mMailThreadListAdapter.notifyDataSetChanged();
          endLoading(0, page);
        }
      }

      @Override
      public void onError(VolleyError error) {
        mSwipeRefreshLayout.setRefreshing(false);
        if (page == 0) {
          setNetworkErrorEmptyView();
        } else {
          // status 1: loading failed
          endLoading(1, page);
        }
      }
    };
    // Ten threads per page with offset = 10 * page, so page 2 asks for offset 20;
    // last_message_before is set to the current time on each request.
    String requestUrl = "n/" + Session.getInstance().getNamespace().getNamespaceId()
        + "/threads?"
        + "last_message_before=" + Util.getCurrentUnixTimeStamp()
        + "&limit=" + String.valueOf(10)
        + "&offset=" + String.valueOf(10 * page)
        + "&view=expanded";
    ThreadsParser threadsParser = new ThreadsParser();

    new BaseAPIRequest.GetRequestBuilder<List<MailThread>>(requestUrl, threadsParser, newsFeedCallback).build().addToQueue();
  }

  /**
   * Shows the spinner and hides the retry panel; the spinner is hidden again only by the two
   * empty-view methods.
   */
  private void showLoading() {
    mLoadingView.setVisibility(View.VISIBLE);
    mNoDataView.setVisibility(View.GONE);
  }

  /**
   * Both empty-view methods use the same panel and retry button and differ only in the text; retry
   * restarts from page 0.
   */
  private void setNoDataEmptyView() {
    mLoadingView.setVisibility(View.GONE);
    mNoDataView.setVisibility(View.VISIBLE);
    TextView textView = (TextView) mNoDataView.findViewById(R.id.no_data_text);
    textView.setText(R.string.no_data);

    View retryButton = mNoDataView.findViewById(R.id.no_data_retry);
    retryButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        initThreads(0);
      }
    });
  }

  private void setNetworkErrorEmptyView() {
    mLoadingView.setVisibility(View.GONE);
    mNoDataView.setVisibility(View.VISIBLE);
    TextView textView = (TextView) mNoDataView.findViewById(R.id.no_data_text);
    textView.setText(R.string.network_error);

    View retryButton = mNoDataView.findViewById(R.id.no_data_retry);
    retryButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        initThreads(0);
      }
    });
  }

  private void markThreadAsRead(MailThread mailThread) {
    // Each message in the thread gets its own read-state request, whether or not the thread is
    // flagged unread.
    for (int i = 0; i < mailThread.getMessagesCount(); i++) {
      ShortMessage message = (ShortMessage) mailThread.getMessages().get(i);
      String messageID = message.getId();
      SetMessageReadStateRequest messageReadStateRequest = new SetMessageReadStateRequest(false, messageID);
      messageReadStateRequest.addToQueue();
    }
    // The thread-level update runs only for a thread flagged unread: the local flag is cleared,
    // the same thread in the other section's fragment is found by id and cleared, and the server
    // request is queued.
    if (mailThread.getUnRead()) {
      mailThread.setUnRead(false);
      MainFragment mainFragment = null;
      // Section 0 updates the all-mails fragment and other sections update the important-mails
      // fragment, so the thread shows as read in both lists.
      if (mSectionNumber == 0) {
        mainFragment = ((MainActivity) getActivity()).getAllMailsFragment();
      } else {
        mainFragment = ((MainActivity) getActivity()).getImportantMailsFragment();
      }

      for (MailThread thread : mainFragment.mMailThreads) {
        if (thread.getId().equals(mailThread.getId())) {
          thread.setUnRead(false);
          mainFragment.mMailThreadListAdapter.notifyDataSetChanged();
        }
      }
      SetThreadAsReadRequest setThreadAsReadRequest = new SetThreadAsReadRequest(mailThread.getId());
      setThreadAsReadRequest.addToQueue();
    }
  }

  /**
   * Inserts at index 0 so the new thread appears at the top of the list.
   */
  public void addThread(MailThread newMailThread) {
    mMailThreads.add(0, newMailThread);
    mMailThreadListAdapter.notifyDataSetChanged();
  }
}
