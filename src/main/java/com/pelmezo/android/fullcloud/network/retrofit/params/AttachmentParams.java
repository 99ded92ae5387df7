/*
 * Carries one attachment of an outgoing message, built from an Attachment model. When Gson
 * serializes it, the public fields become JSON keys: id keeps its field name, and the two
 * annotated fields become content_id and content_disposition. SendMessageParams builds one of
 * these for each attachment in its file list.
 */
package com.pelmezo.android.fullcloud.network.retrofit.params;

import com.google.gson.annotations.SerializedName;

import app.mail.model.Attachment;

public class AttachmentParams {

    /**
     * The two disposition values the constructor picks between; no other value is assigned here,
     * but the setter accepts any string.
     */
    public final static String CONTENT_DISPOSITION_ATTACHMENT = "attachment";
    public final static String CONTENT_DISPOSITION_INLINE = "inline";

    public String id;
    @SerializedName("content_id")
    public String contentId;
    @SerializedName("content_disposition")
    public String contentDisposition;

    /**
     * Copies mMailFileId and mContentId as they are, so a null in the model stays null in the
     * request. A null attachment throws NullPointerException on the first read.
     */
    public AttachmentParams(Attachment attachment) {
        this.id = attachment.mMailFileId;
        this.contentId = attachment.mContentId;
        // An attachment flagged as inline gets "inline"; every other attachment gets "attachment".
        contentDisposition = attachment.mInlineAttachment ? CONTENT_DISPOSITION_INLINE : CONTENT_DISPOSITION_ATTACHMENT;
    }

    public String getContentDisposition() {
        return contentDisposition;
    }

    public String getContentId() {
        return contentId;
    }

    public String getId() {
        return id;
    }

    public void setContentDisposition(String contentDisposition) {
        this.contentDisposition = contentDisposition;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setId(String id) {
        this.id = id;
    }
}
