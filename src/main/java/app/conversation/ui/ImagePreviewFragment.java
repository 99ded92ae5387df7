/*
 * Shows one attachment full screen, chosen by two index fields that must be set before the
 * fragment's activity is created. The image source is picked in onActivityCreated because the
 * message list lives on ConversationActivity, which must host this fragment.
 */
package app.conversation.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.fragment.app.Fragment;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.ConversationActivity;

import app.mail.model.Attachment;
import app.mail.model.MessageDetail;
import modules.platform.analytics.common.ChannelUtils;

import java.io.File;
import java.util.List;

/**
 * Shows one image attachment of the conversation full screen: attachment attachmentPosition of the
 * visible files of message messagePosition. The downloaded file is shown when it is on disk, the
 * server's copy otherwise. A tap closes the preview.
 */
public class ImagePreviewFragment extends Fragment {
    /**
     * Index into getVisibleFiles() of the chosen message, not into all of its attachments.
     */
    public int attachmentPosition;
    public int messagePosition;
    public SimpleDraweeView imageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_image_preview, container, false);
        imageView = (SimpleDraweeView) rootView.findViewById(R.id.image_preview);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Popping the back stack removes the preview, provided it was added to this
                // fragment manager with addToBackStack.
                getFragmentManager().popBackStack();
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        List<MessageDetail> messages = ((ConversationActivity) getActivity()).messages;
        // Both bounds checks leave the preview blank rather than throwing when the lists are
        // shorter than the indexes. The indexes are expected to be non-negative.
        if (messagePosition < messages.size()) {
            List<Attachment> files = messages.get(messagePosition).getVisibleFiles();
            if (attachmentPosition < files.size()) {
                Attachment attachment = files.get(attachmentPosition);
                File file = new File(ChannelUtils.getAttachmentPath(attachment.mFileName));
                // Source order: the local file at the attachment path, else the attachment's own
                // Uri, else the download URL built from its mail file id.
                imageView.setImageURI(file.exists() ? Uri.fromFile(file)
                        : attachment.mUri != null ? attachment.mUri : Uri.parse(Attachment.getDownloadUrl(attachment.mMailFileId)));
            }
        }
    }
}
