/*
 * Backs a list of MailFile attachments queued for upload. Each row shows a thumbnail loaded by a
 * BitmapURIWorkerTask, the file name, the size in KB and a delete icon. The adapter works on the
 * caller's list directly, so add, clear, update and the delete icon all change that list. A delete
 * removes the entry, refreshes the view and then calls OnRemoveAttachmentListener.
 */
package com.pelmezo.android;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmezo.android.datastructure.MailFile;
import com.pelmezo.android.library.BitmapURIWorkerTask;

import java.util.List;

public class AttachmentListAdapter extends BaseAdapter{

    public interface OnRemoveAttachmentListener{
        /**
         * Called after the entry is removed and the adapter is notified, so the listener already
         * sees the shorter list.
         */
        void onRemoveAttachment();
    }
    
    private static class ViewHolder{
        private View mView;
        private ImageView mImageView, mDeleteView;
        private TextView mTitleView, mSizeView;
        
        public ViewHolder(View view){
            mView = view;
            mImageView = (ImageView)view.findViewById(R.id.attachment_image);
            mTitleView = (TextView)view.findViewById(R.id.attachment_title);
            mSizeView = (TextView)view.findViewById(R.id.attachment_size);
            mDeleteView = (ImageView) view.findViewById(R.id.attachment_delete_upload);
        }
    }
    
    private final Context mContext;
    private final OnRemoveAttachmentListener mListener;
    private final LayoutInflater mInflater;
    private final List<MailFile> mFiles;
    
    public AttachmentListAdapter(Context context, List<MailFile> files, OnRemoveAttachmentListener listener){
        mContext = context;
        mInflater = LayoutInflater.from(context);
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
        final MailFile item = (MailFile)getItem(position);
        ViewHolder viewHolder;
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.upload_attachment_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        
        // A new task starts on every bind. Its target size comes from the ImageView's layout-param
        // width and height.
        BitmapURIWorkerTask task = new BitmapURIWorkerTask(viewHolder.mImageView, mContext, 
                item.getUri(), viewHolder.mImageView.getLayoutParams().width, 
                viewHolder.mImageView.getLayoutParams().height);
        task.execute();
        
        viewHolder.mTitleView.setText(item.getFileName());
        viewHolder.mSizeView.setText(item.getSizeKBString());
        // The click handler is replaced on each bind and keeps this bind's position.
        // notifyDataSetChanged rebinds the rows after a removal, which gives each remaining row
        // its new index.
        viewHolder.mDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFiles.remove(position);
                notifyDataSetChanged();
                mListener.onRemoveAttachment();
            }
        });
        return convertView;
    }
    
    /**
     * Appends to the shared list and refreshes the rows.
     */
    public void add(MailFile item){
        mFiles.add(item);
        notifyDataSetChanged();
    }
    
    public void clear(){
        mFiles.clear();
        notifyDataSetChanged();
    }
    
    /**
     * Replaces every entry whose Uri string equals oldUri's, so duplicates are all replaced and no
     * match leaves the list unchanged. No notifyDataSetChanged is sent here, so the rows show the
     * new item only at the next refresh.
     */
    public void update(MailFile newItem, Uri oldUri){
        String uriString = oldUri.toString();
        for(int i = 0; i < mFiles.size(); i++){
            if(uriString.equals(mFiles.get(i).getUri().toString())){
                mFiles.set(i, newItem);
            }
        }
    }
}
