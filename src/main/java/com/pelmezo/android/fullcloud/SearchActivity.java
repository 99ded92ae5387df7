/*
 * Searches mail threads for a query, first in the local store and then, when asked, on the server.
 * Results go into a ListView with footer-driven paging, and a RecyclerView backed by a
 * FlexibleAdapter is also set up. The query comes from the "query" extra or the toolbar search
 * view; submitting it clears every list and runs searchThreads, whose Rx subscription reports
 * through callback classes built with this activity. The redo button sends a ThreadSearchRequest
 * at offset 0 and sets searching, after which taps on the list footer fetch further pages of 40.
 * results, allResults and page are reset together by clearResults, and both lists are saved across
 * recreation.
 */
package com.pelmezo.android.fullcloud;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.library.MailTimeStore;
import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.fullcloud.library.Util;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.FlexibleItemDecoration;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flexibleadapter.items.IFlexible;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;

import app.ui.callbacks.ContactSearchAction;
import app.ui.callbacks.SearchEmptyStateCallback;
import app.ui.callbacks.SearchErrorHandler;
import app.ui.callbacks.SearchLoadCallback;
import app.ui.callbacks.SearchPageResultCallback;
import app.ui.callbacks.SearchRefreshAction;
import app.ui.callbacks.SearchResultAppender;
import app.ui.callbacks.SplashActivityLauncher;
import app.api.parsers.ThreadSummaryListJsonParser;
import app.mail.list.ShortMailAdapter;
import app.mail.list.items.ThreadItem;
import app.mail.model.ConversationThread;
import app.mail.model.MailThread;
import app.sync.request.ThreadRequest;
import app.sync.request.ThreadSearchRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends SplashActivityLauncher implements FlexibleAdapter.OnItemClickListener {

    // loading parameters
    public String query;
    /**
     * Number of 40-item pages already taken; the next page starts at offset page * 40.
     */
    public int page;
    public boolean hasMore;
    /**
     * True once the server search has started from redo. It shows the slow-loading note, hides
     * redo, and makes footer taps fetch server pages; submitting a new query sets it back to
     * false.
     */
    public boolean searching;

    // status views
    public TextView loadingNote;
    public View noDataView;
    public SimpleDraweeView loadingImage;
    public View redoButton;

    public ListView resultList;
    /**
     * Rows shown in the ListView. For a local search they are copied in slices of 40 from
     * allResults.
     */
    public List<ConversationThread> results;
    public List<ConversationThread> allResults;
    public ShortMailAdapter resultAdapter;
    public FlexibleAdapter flexAdapter;
    public List<IFlexible> flexItems;
    public LinearLayoutManager layoutManager;
    public RecyclerView recyclerView;

    public MaterialSearchView searchView = null;

    /**
     * Starting query at "" keeps it non-null before onCreate reads the extra.
     */
    public SearchActivity() {
        query = "";
        page = 0;
    }

    // Entry points used by the search callbacks
    public static void launchThread(SearchActivity self, MailThread thread) {
        self.openThread(thread);
    }

    public static void showEmptyState(SearchActivity self) {
        self.showNoDataView();
    }

    public final void showNoDataView() {
        noDataView.setVisibility(View.VISIBLE);
        redoButton.setVisibility(View.GONE);
        loadingImage.setVisibility(View.GONE);
        loadingNote.setVisibility(View.GONE);
    }

    @Override
    public boolean onItemClick(View view, int i) {

        // Checks the position against the item count and the item type, so only ThreadItem rows
        // open a thread.
        if (i < flexAdapter.getItemCount()) {

            if (flexAdapter.getItem(i) instanceof ThreadItem) {

                ThreadItem item = (ThreadItem) flexAdapter.getItem(i);

                final MailThread thread = item.thread;

                openThread(thread);
            }
        }

        return false;
    }

    /**
     * The slow-loading note appears only during a server search, which is when searching is true.
     */
    public final void showLoading() {
        redoButton.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        loadingImage.setVisibility(View.VISIBLE);
        if (searching) {
            loadingNote.setVisibility(View.VISIBLE);
        } else {
            loadingNote.setVisibility(View.GONE);
        }
    }

    public final void showResults() {
        noDataView.setVisibility(View.GONE);
        loadingImage.setVisibility(View.GONE);
        loadingNote.setVisibility(View.GONE);
        // After the local search, redo offers the server's search; the server's results hide it.
        if (searching) {
            redoButton.setVisibility(View.GONE);
        } else {
            redoButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        redoButton = findViewById(R.id.redo);
        loadingImage = (SimpleDraweeView) findViewById(R.id.loading_progress_bar);
        final PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
        builder.setUri(Uri.parse(new StringBuilder("res://").append(getPackageName()).append("/").append(R.drawable.loading_24fps).toString()));
        builder.setAutoPlayAnimations(true);
        final AbstractDraweeController build = builder.build();
        loadingImage.setController(build);
        loadingNote = (TextView) findViewById(R.id.loading_slow_note);
        noDataView = findViewById(R.id.no_data_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.search_toolbar);
        toolbar.setTitle(R.string.search_title);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setSupportActionBar(toolbar);

        Intent startingIntent = getIntent();
        String startingQuery = startingIntent.getStringExtra("query");
        // A missing extra becomes "", so the query is never null.
        query = startingQuery == null ? "" : startingQuery;

        searchView = (MaterialSearchView) findViewById(R.id.search_view);

        if (searchView != null) {
            searchView.setQuery(query, false);
        }
        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
            }

            @Override
            public void onSearchViewClosed() {
            }
        });

        resultList = (ListView) findViewById(R.id.result_list);
        results = new ArrayList<>();
        allResults = new ArrayList<>();

        // Both lists are restored only when "list" was saved; otherwise the empty ArrayLists
        // created above are kept.
        if (savedInstanceState != null) {
            List<ConversationThread> savedList = savedInstanceState.getParcelableArrayList("list");
            if (savedList != null) {
                results = savedInstanceState.getParcelableArrayList("list");
                allResults = savedInstanceState.getParcelableArrayList("search_list");
            }
        }

        resultAdapter = new ShortMailAdapter(this, results);
        resultList.setAdapter(resultAdapter);

        // footerState 3 is also the value the local paging branch sets once allResults is used up.
        if (results.isEmpty()) {
            showNoDataView();
            redoButton.setVisibility(View.GONE);
        } else {
            resultAdapter.footerState = 3;
            resultAdapter.notifyDataSetChanged();
            redoButton.setVisibility(View.GONE);
        }

        redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears all lists and paging, then sets searching before showLoading so the slow
                // note appears and later footer taps page through the server.
                clearResults(SearchActivity.this);
                searching = true;
                showLoading();

                SearchEmptyStateCallback callback = new SearchEmptyStateCallback(SearchActivity.this);
                try {
                    URLEncoder.encode(query, "UTF-8");
                } catch (UnsupportedEncodingException ex) {
                    ex.printStackTrace();
                }

                // Asks the server for up to 40 threads starting at offset 0.
                new ThreadSearchRequest(40, 0, query, new ThreadSummaryListJsonParser(), callback).addToQueue();
            }
        });

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Positions inside results are threads: a ThreadRequest loads the thread, and the
                // progress dialog goes to SearchLoadCallback. Any position past the end is the
                // footer.
                if (position < results.size()) {
                    final String threadId = results.get(position).mThreadId;
                    ProgressDialog dialog = ProgressDialog.show(SearchActivity.this, "Loading Thread", results.get(position).mSubject, true);
                    ThreadRequest threadRequest = new ThreadRequest(threadId, new SearchLoadCallback(SearchActivity.this, dialog));
                    threadRequest.addToQueue();
                } else {
                    if (searching) {
                        searching = true;
                        showLoading();

                        SearchPageResultCallback callback = new SearchPageResultCallback(SearchActivity.this);
                        try {
                            URLEncoder.encode(query, "UTF-8");
                        } catch (UnsupportedEncodingException ex) {
                            ex.printStackTrace();
                        }

                        // The server offset is page * 40; for example, page 2 asks for threads 80
                        // to 119.
                        new ThreadSearchRequest(40, page * 40, query, new ThreadSummaryListJsonParser(), callback).addToQueue();
                    } else if (resultAdapter.footerState == 1) {
                        if (allResults.size() >= (page + 1) * 40) {
                            results.addAll(allResults.subList(page * 40, (page + 1) * 40));
                            resultAdapter.footerState = 1;
                            resultAdapter.notifyDataSetChanged();
                        } else {
                            results.addAll(allResults.subList(page * 40, allResults.size()));
                            resultAdapter.footerState = 3;
                            resultAdapter.notifyDataSetChanged();
                        }
                        page++;
                    }
                }
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.rv_result_list);
        flexItems = new ArrayList<>();
        layoutManager = new SmoothScrollLinearLayoutManager(this);
        // Passing this as listener routes RecyclerView taps to onItemClick above.
        flexAdapter = new FlexibleAdapter<>(flexItems, this);


        flexAdapter.setDisplayHeadersAtStartUp(true);

        // Sticky headers are enabled after layout (the adapter posts it).
        flexAdapter.setStickyHeaders(true);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(flexAdapter);
        FlexibleItemDecoration divider = new FlexibleItemDecoration(this).withDivider(R.drawable.thread_list_divider);
        // withDrawOver(false) draws the divider beneath the item views, not over them.
        divider.withDrawOver(false);
        recyclerView.addItemDecoration(divider);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_search, menu);

        MenuItem item = menu.findItem(R.id.menu_search);

        if (item != null) {
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

            if (searchView != null) {
                // The search view opens every time the menu is created, and the submit listener is
                // attached to it here.
                searchView.showSearch(true);
                searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Updates the activity's query, so later redo and paging requests use the
                        // newly submitted text.
                        SearchActivity.this.query = query;

                        // reset search
                        clearResults(SearchActivity.this);
                        // Starts as a local search, so once results arrive redo is shown and
                        // offers the server search.
                        searching = false;
                        searchThreads(SearchActivity.this, query);

                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        return false;
                    }
                });

                if (!TextUtils.isEmpty(query)) {
                    searchView.setQuery(query, false);
                }
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search item is consumed with no action; every other item goes to the superclass.
        if (item.getItemId() == R.id.menu_search) {
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sends the launching intent to onNewIntent after setup, so it is handled the same way as
        // later intents.
        onNewIntent(getIntent());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both lists are ArrayLists, created in onCreate or returned by getParcelableArrayList, so
        // the casts hold.
        outState.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) results);
        outState.putParcelableArrayList("search_list", (ArrayList<? extends Parcelable>) allResults);
    }

    /**
     * Searches the local store for the current user's account. ContactSearchAction runs when
     * subscribing, and bindToLifecycle ties the stream to this activity's lifecycle.
     * SearchResultAppender, SearchErrorHandler and SearchRefreshAction then receive the items, the
     * error and the completion.
     */
    public static void searchThreads(SearchActivity self, final String query) {
        MailTimeStore.getInstance()
                .searchThreadsAsync(query, Session.getInstance().getCurrentUser().mAccount.mAccountId)
                .doOnSubscribe(new ContactSearchAction(self))
                .compose(self.<List<MailThread>>bindToLifecycle())
                .subscribe(new SearchResultAppender(self),
                        new SearchErrorHandler(self),
                        new SearchRefreshAction(self));
    }

    public final void openThread(MailThread thread) {
        // open thread
        if (thread.getLastMessage() != null) {
            startActivity(ConversationActivity.createIntent(this, thread.mThreadId, null));
        } else {
            Util.getSnackBarWithCustomizeColor(findViewById(R.id.search_activity), R.string.invalid_thread_id).show();
        }
    }

    // Clears all search results and resets paging
    public static void clearResults(SearchActivity self) {
        // Resets both lists, page and both adapters together, so a new search never mixes with the
        // slices or offsets of an old one.
        self.results.clear();
        self.allResults.clear();
        self.page = 0;
        self.resultAdapter.notifyDataSetChanged();
        self.flexItems.clear();
        self.flexAdapter.clear();
        self.flexAdapter.notifyDataSetChanged();
    }
}
