/*
 * Sends an email with a POST to the send endpoint of the current Session namespace and parses the
 * reply into a Message with MessageParser. The constructor only stores the message's parts.
 * addParams turns them into request fields, leaving out whatever is absent or empty.
 */
package com.pelmezo.android.network;

import android.text.TextUtils;

import com.android.volley.Request;
import com.pelmezo.android.datastructure.MailFile;
import com.pelmezo.android.datastructure.MailThread;
import com.pelmezo.android.datastructure.Message;
import com.pelmezo.android.datastructure.Participant;
import com.pelmezo.android.library.Session;
import com.pelmezo.android.library.Util;
import com.pelmezo.android.parser.MessageParser;

import java.util.ArrayList;
import java.util.List;

public class SendMessageRequest extends BaseAPIRequest {

    private MailThread mThread;
    private String mSubject;
    private String mMessage;
    private List<Participant> mTos;
    private List<Participant> mCcs;
    private List<Participant> mBccs;
    private List<MailFile> mFiles;

	public SendMessageRequest(MailThread thread,
                              String subject,
			                  String message,
                              List<Participant> tos,
			                  List<Participant> ccs,
			                  List<Participant> bccs,
                              List<MailFile> files,
			                  NetworkCallback<Message> callback) {
		// The namespace id is read once here, so Session must hold a namespace when the request is
		// created.
		super(Request.Method.POST, "https://api.nylas.com/n/"
                + Session.getInstance().getNamespace().getNamespaceId() + "/send", new MessageParser(), callback);
        mThread = thread;
        mSubject = subject;
        mMessage = message;
        mTos = tos;
        mCcs = ccs;
        mBccs = bccs;
        mFiles = files;
	}

	@Override
	protected void addParams() {
        // With a thread, the message is sent within that thread; without one, no thread_id is
        // sent.
        if (mThread != null)
            mParams.put("thread_id", mThread.getId());
        if (!TextUtils.isEmpty(mSubject))
            mParams.put("subject", mSubject);

        // body is always put, even when null or empty, unlike subject.
        mParams.put("body", mMessage);

        // Each recipient list becomes a JSON array through Util and is sent only when it has
        // entries, so an empty cc list sends no cc key.
        if (mTos != null && !mTos.isEmpty()) {
            mParams.put("to", Util.participantsToJSONArray(mTos));
        }

        if (mCcs != null && !mCcs.isEmpty()) {
            mParams.put("cc", Util.participantsToJSONArray(mCcs));
        }

        if (mBccs != null && !mBccs.isEmpty()) {
            mParams.put("bcc", Util.participantsToJSONArray(mBccs));
        }

        // Attachments are sent only as MailFile ids, not file contents; for example, two files
        // give a file_ids array of their two ids in list order.
        if (mFiles != null && !mFiles.isEmpty()) {
            List<String> fileIds = new ArrayList<>();
            for (MailFile file : mFiles) {
                fileIds.add(file.getId());
            }
            mParams.put("file_ids", Util.stringsToJSONArray(fileIds));
        }
	}

	@Override
	protected void addHeaders() {

	}

}
