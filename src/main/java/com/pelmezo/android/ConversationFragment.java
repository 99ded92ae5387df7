/*
 * Shows a thread's messages and sends new ones. On create it fills the list from the thread's
 * short messages. It then either swaps in cached full messages or fetches them from the server,
 * depending on whether the thread is newer than its cached metadata. While resumed, it polls the
 * server every 5 seconds for thread changes. A send first shows the message as pending and uploads
 * attachments one by one, restarting after each upload; it then posts the message and replaces the
 * pending row with the server's copy. mIsSending pauses polling during a send, and every list
 * change goes through the shared message list the adapter holds.
 */
package com.pelmezo.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.pelmezo.android.datastructure.ContactList;
import com.pelmezo.android.datastructure.MailFile;
import com.pelmezo.android.datastructure.MailThread;
import com.pelmezo.android.datastructure.Message;
import com.pelmezo.android.datastructure.Participant;
import com.pelmezo.android.datastructure.ShortMessage;
import com.pelmezo.android.datastructure.Tag;
import com.pelmezo.android.library.MailTimeStore;
import com.pelmezo.android.library.Session;
import com.pelmezo.android.network.BaseAPIRequest;
import com.pelmezo.android.network.GetThreadRequest;
import com.pelmezo.android.network.NetworkCallback;
import com.pelmezo.android.network.SendMessageRequest;
import com.pelmezo.android.network.UploadFileRequest;
import com.pelmezo.android.parser.MessagesParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConversationFragment extends BaseComposerFragment {


    /**
     * Bundle key for the message list saved in onSaveInstanceState; onCreate restores it only when
     * there is no thread.
     */
    protected static final String EXTRA_MESSAGE_LIST = "message_list";
    private ListView mListView;
    private ConversationAdapter mAdapter;
    private OnMessageClickedListener mOnMessageClickedListener;
    /**
     * Created on the thread that builds the fragment, so the polling runnable runs there too and
     * can touch views and the list.
     */
    private Handler mHandler = new Handler();
    /**
     * Set in onMessageSend and cleared when the send succeeds or an upload or send fails; while it
     * is true, poll ticks skip the server check.
     */
    private boolean mIsSending = false;

    /**
     * Returns a new instance of this fragment for the given thread
     * and subject.
     */
    public static ConversationFragment newInstance(MailThread thread, String subject) {
        ConversationFragment fragment = new ConversationFragment();
        Bundle args = new Bundle();
        args.putParcelable("thread", thread);
        args.putString("subject", subject);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_conversation;
    }


    @Override
    public void onMessageSend(Message newMessage) {

        // The message shows up at once, before any network work, and the list scrolls to the last
        // row.
        mMessageList.add(newMessage);
        mAdapter.notifyDataSetChanged();
        if(mListView.getCount() > 0){
            mListView.setSelection(mListView.getCount() - 1);
        }
        mIsSending  = true;
        // The flag is set before sending starts so that later poll ticks skip their check and do
        // not reload the list over the pending row.
        sendMailFilesAndMessage(newMessage);
    }

    @Override
    public ContactList getCurrentMessageContactList(){

        // Uses the contact list of the thread's last message, so a thread must be present here.
        return mThread.getLastMessage().getContactList();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cast requires the inherited message list to be an ArrayList at runtime; any other
        // List type would throw ClassCastException.
        outState.putParcelableArrayList(EXTRA_MESSAGE_LIST, (ArrayList<Message>) mMessageList);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is made once and bound to the shared list; setMessages edits that same list
        // in place, so this binding stays valid.
        mAdapter = new ConversationAdapter(getActivity(), mMessageList, mOnMessageClickedListener);

        // With a thread, messages are reloaded from cache or server and any saved list is ignored;
        // the saved list is used only for a conversation with no thread.
        if (mThread != null) {
            initMessages();
        }
        else if (savedInstanceState != null){
            List<Message> savedMessages = savedInstanceState.getParcelableArrayList(EXTRA_MESSAGE_LIST);
            setMessages(savedMessages);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        scheduleCheckThreadUpdated();
    }

    /**
     * The runnable reposts itself every 5000 ms, so polling continues until onPause clears the
     * handler; each onResume starts a new chain.
     */
    public void scheduleCheckThreadUpdated(){
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!mIsSending) {
                    checkThreadUpdated();
                }
                mHandler.postDelayed(this, 5000);
            }
        }, 5000);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Depends on the host activity having already installed its toolbar.
        updateTimeSubTitle();

        mListView = (ListView) rootView.findViewById(android.R.id.list);
        mListView.setAdapter(mAdapter);

        // Scrolls to the newest row when the list already has items.
        if(mListView.getCount() > 0){
            mListView.setSelection(mListView.getCount() - 1);
        }

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement the click listener; the adapter passes it to the message
            // rows.
            mOnMessageClickedListener = (OnMessageClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnMessageClickedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mOnMessageClickedListener = null;
    }

    @Override
    public void onPause(){
        super.onPause();
        // Passing null removes every pending post on this handler, which ends the polling chain.
        mHandler.removeCallbacksAndMessages(null);
    }


    /**
     * Sets the text of the list's empty view, if that view is a TextView.
     */
    public void setEmptyText(CharSequence text) {
        View e = mListView.getEmptyView();

        if (e instanceof TextView) {
            ((TextView)e).setText(text);
        }
    }

    public interface OnMessageClickedListener{
        void onMessageClicked(int pos, List<Message> messages);
    }

    private void initMessages() {

        // Short versions are shown first so the list is not empty while full messages load.
        List<Message> shortVersionMsgList = new ArrayList<Message>();
        for(ShortMessage msg : mThread.getMessages()){
            shortVersionMsgList.add(new Message(msg));
        }
        setMessages(shortVersionMsgList);

        MailThread oldThread = MailTimeStore.getInstance().getThreadMetaInfo(mThread.getId());
        // If the given thread is newer than the cached metadata, full messages are fetched;
        // otherwise the cached message group for that id is shown.
        if(mThread.isNewThan(oldThread)){
            requestMessageGroup(mThread);
        }
        else{
            List<Message> messages = MailTimeStore.getInstance().getThreadMessageGroup(oldThread.getId());

            setMessages(messages);
        }
    }

    /**
     * Finds the first attachment not yet uploaded, uploads it and returns; the upload callback
     * swaps in the result and calls this again. For example, with two pending files this runs
     * three times: two uploads, then the send. The send happens only once every file is uploaded.
     */
    private void sendMailFilesAndMessage(final Message message){
        for(MailFile file : message.getFiles()){
            if(!file.getUploaded()){

                final Uri uri = file.getUri();
                NetworkCallback<MailFile> callback = getUploadFileCallback(message, uri);
                new UploadFileRequest(uri, callback).execute();
                return;
            }
        }
        ContactList contactList = message.getContactList();
        // For a new conversation this is null; updateThread builds the thread once the server
        // returns the sent message.
        MailThread thread = mThread;
        String subject = message.getSubject();
        String body = message.getBody();
        List<Participant> to = contactList.getToList();
        List<Participant> cc = contactList.getCcList();
        List<Participant> bcc = contactList.getBccList();
        List<MailFile> files = message.getFiles();

        NetworkCallback<Message> callback = new NetworkCallback<Message>() {

            @Override
            public void onSuccess(Message result) {
                // updateThread swaps in the server copy, and may create the thread, before polling
                // is allowed again.
                updateThread(result);
                mIsSending = false;
            }

            @Override
            public void onError(VolleyError error) {
                if(getActivity() != null){
                    Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
                }
                mIsSending = false;
            }
        };

        new SendMessageRequest(thread, subject, body, to, cc, bcc, files, callback).addToQueue();
    }
    /**
     * Asks the server for the thread's metadata and fetches full messages only when the result is
     * newer. Errors are ignored because the next poll tick tries again.
     */
    private void checkThreadUpdated(){
        if(mThread != null){

            NetworkCallback<MailThread> callback = new NetworkCallback<MailThread>() {
                @Override
                public void onSuccess(MailThread result) {
                    if(result.isNewThan(mThread)){
                        requestMessageGroup(result);
                    }
                }

                @Override
                public void onError(VolleyError error) {}
            };
            new GetThreadRequest(mThread.getId(), callback).addToQueue();
        }
    }

    private NetworkCallback<MailFile> getUploadFileCallback(final Message message, final Uri uri) {
        return new NetworkCallback<MailFile>() {

            @Override
            public void onSuccess(MailFile result) {

                // The uploaded result replaces the first still-unuploaded file whose URI string
                // matches; if two pending files share a URI, the earlier one is replaced first,
                // and the next upload handles the other.
                String originalUri = uri.toString();

                List<MailFile> files = message.getFiles();
                for(int i = 0; i < files.size(); i++){
                    MailFile file = files.get(i);
                    if(!file.getUploaded() && originalUri.equals(file.getUri().toString())){
                        files.set(i, result);
                        break;
                    }
                }
                sendMailFilesAndMessage(message);
            }

            @Override
            public void onError(VolleyError error) {
                if(getActivity() != null){
                    Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
                }
                // A failed upload re-enables polling but leaves the pending row and the remaining
                // files as they are; nothing retries the send.
                mIsSending = false;
            }
        };
    }

    /**
     * Clearing and refilling keeps the same list object the adapter holds; assigning a new list
     * would leave the adapter showing the old one.
     */
    private void setMessages(List<Message> messages){

        mMessageList.clear();
        mMessageList.addAll(messages);
        mAdapter.notifyDataSetChanged();
    }

    private void updateThread(Message message) {

        String namespaceId = Session.getInstance().getNamespace().getNamespaceId();

        // The first send of a new conversation creates the thread from the server message, with no
        // tags and the message date used for both date fields.
        if(mThread == null){

            List<Tag> tags = new ArrayList<Tag>();

            List<ShortMessage> messages = new ArrayList<ShortMessage>();
            messages.add(message.getShortVersion());
            mThread = new MailThread(message.getThreadId(), namespaceId, message.getSubject(), message.getDate(), message.getDate(), message.getParticipants(), message.getSnippet(), tags, messages);
        }
        else {
            mThread.addMessage(message.getShortVersion());
        }

        // The pending row is matched by equal body, and only the first match is replaced; if none
        // matches, the list stays as it is.
        for(int i = 0; i < mMessageList.size(); i++){
            Message msg = mMessageList.get(i);
            if(msg.isPending() && (msg.getBody()).equals(message.getBody())){
                mMessageList.set(i, message);
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
        // When the edit mode is 3, the thread is set as the activity result under "new_thread" and
        // the mode is set to 1, but only while the fragment is still attached.
        if(mEditMode == 3){

            Intent intent = new Intent();
            intent.putExtra("new_thread", mThread);
            Activity activity = getActivity();
            if(activity != null){
                activity.setResult(Activity.RESULT_OK, intent);
                setEditMode(1);
            }
        }
    }

    private void requestMessageGroup(final MailThread thread) {

        NetworkCallback<List<Message>> callback = new NetworkCallback<List<Message>>() {

            @Override
            public void onSuccess(List<Message> result) {

                // The server's list is reversed in place before display, so its last element
                // becomes the first row; the same reversed list is cached.
                Collections.reverse(result);
                setMessages(result);
                // The thread field changes only after messages arrive, so a poll in between still
                // compares against the older thread. Caching both the messages and the metadata
                // lets initMessages skip the fetch next time.
                mThread = thread;
                MailTimeStore.getInstance().saveThreadMessageGroup(thread.getId(), result);
                MailTimeStore.getInstance().saveThreadMetaInfo(thread.getId(), thread);
            }

            @Override
            public void onError(VolleyError error) {
                if(getActivity() != null){
                    Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
                }
            }
        };
        String namespaceId = Session.getInstance().getNamespace().getNamespaceId();
        // The request path is relative and scopes the thread's messages to the session's
        // namespace.
        final String url = "n/" + namespaceId + "/messages?thread_id=" + thread.getId();
        MessagesParser parser = new MessagesParser();
        new BaseAPIRequest.GetRequestBuilder<List<Message>>(url, parser, callback).build().addToQueue();
    }

    private void updateTimeSubTitle(){
        // The cast requires the host to be a ConversationActivity with its toolbar already set up.
        // A conversation with no thread shows "New message" instead of a date.
        Toolbar toolbar = ((ConversationActivity) getActivity()).getToolbar();
        TextView time = (TextView) toolbar.findViewById(R.id.conversation_meta_info_activity);
        if(mThread == null){
            time.setText("New message");
        }
        else{
            time.setText(mThread.getLongDateString());
        }
    }
}
