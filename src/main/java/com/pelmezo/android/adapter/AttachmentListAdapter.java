/*
 * Lists attachment files chosen for upload, each row showing a thumbnail, the file name, its size
 * in kilobytes and a delete button. The adapter works directly on the list passed in, so add,
 * clear, the delete button and update all change the caller's list. Each bind starts a background
 * task that loads the thumbnail from the file's URI at the image view's layout size. A delete
 * press removes the row, refreshes the list and then tells the listener.
 */
package com.pelmezo.android.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmezo.android.R;
import com.pelmezo.android.datastructure.MailFile;
import com.pelmezo.android.library.BitmapURIWorkerTask;

import java.util.List;

public class AttachmentListAdapter extends BaseAdapter {

    private final List<MailFile> mFiles;
    private final LayoutInflater mInflater;
    private final Context mContext;
    private final OnRemoveAttachmentListener mListener;

    public AttachmentListAdapter(Context context, List<MailFile> files, final OnRemoveAttachmentListener listener) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // Kept by reference, so the caller sees every change made through this adapter.
        mFiles = files;
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mFiles.size();
    }

    @Override
    public Object getItem(int position) {
        return mFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MailFile mailFile = (MailFile) getItem(position);

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.upload_attachment_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The thumbnail is decoded for the width and height set in the image view's layout
        // parameters; a new task starts on every bind, including for recycled rows.
        BitmapURIWorkerTask bitmapWorkerTask = new BitmapURIWorkerTask(viewHolder.mImageView, mContext,
                mailFile.getUri(), viewHolder.mImageView.getLayoutParams().width,
                viewHolder.mImageView.getLayoutParams().height);

        bitmapWorkerTask.execute();
        viewHolder.mTitleView.setText(mailFile.getFileName());
        viewHolder.mSizeView.setText(mailFile.getSizeKBString());

        // The listener is attached again on every bind, so a recycled row's delete button acts on
        // the position it currently shows.
        viewHolder.mDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFiles.remove(position);
                notifyDataSetChanged();
                // The listener is called after the list has already shrunk and been told to
                // redraw.
                mListener.onRemoveAttachment();
            }
        });

        return convertView;
    }

    public void add(MailFile file) {
        mFiles.add(file);
        notifyDataSetChanged();
    }

    public void clear() {
        mFiles.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces each entry whose URI string equals the given one; a URI with no match leaves the
     * list unchanged. It does not call notifyDataSetChanged itself.
     */
    public void update(MailFile modifiedMailFile, Uri uri) {
        String uriToCompare = uri.toString();
        for (int i = 0; i < mFiles.size(); i++) {
            if (!uriToCompare.equals(mFiles.get(i).getUri().toString()))
                continue;
            mFiles.set(i, modifiedMailFile);
        }
    }

    public interface OnRemoveAttachmentListener {
        void onRemoveAttachment();
    }

    private static class ViewHolder {

        private ImageView mImageView;
        private TextView mTitleView;
        private TextView mSizeView;
        private ImageView mDeleteView;
        private View mView;

        public ViewHolder(View view) {
            mView = view;
            mImageView = (ImageView)
                    view.findViewById(R.id.attachment_image);
            mTitleView = (TextView)
                    view.findViewById(R.id.attachment_title);
            mSizeView = (TextView)
                    view.findViewById(R.id.attachment_size);
            mDeleteView = (ImageView)
                    view.findViewById(R.id.attachment_delete_upload);
        }
    }


}
