/*
 * Gson model for one batch of change records: a list of Delta entries plus the start and end
 * cursors that bound it, each mapped to its snake_case key.
 */
package com.pelmezo.android.fullcloud.parser.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Deltas {
    @SerializedName("cursor_start")
    @Expose
    public String cursorStart;
    /**
     * Kept as an opaque string; nothing here compares or parses either cursor.
     */
    @SerializedName("cursor_end")
    @Expose
    public String cursorEnd;
    /**
     * Starts empty, so a reply without a deltas key still gives an empty list; setDeltas can store
     * null.
     */
    @SerializedName("deltas")
    @Expose
    public List<Delta> deltas = new ArrayList<Delta>();


    /**
     *
     * @return
     * The cursorStart
     */
    public String getCursorStart() {
        return cursorStart;
    }


    /**
     *
     * @param cursorStart
     * The cursor_start
     */
    public void setCursorStart(String cursorStart) {
        this.cursorStart = cursorStart;
    }


    /**
     *
     * @return  The cursorEnd
     */
    public String getCursorEnd() {
        return cursorEnd;
    }


    /**
     *
     * @param cursorEnd  The cursor_end
     */
    public void setCursorEnd(String cursorEnd) {
        this.cursorEnd = cursorEnd;
    }


    /**
     *
     * @return
     * The deltas
     */
    public List<Delta> getDeltas() {
        return deltas;
    }


    /**
     *
     * @param deltas
     * The deltas
     */
    public void setDeltas(List<Delta> deltas) {
        this.deltas = deltas;
    }

}
