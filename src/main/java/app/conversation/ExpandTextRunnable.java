/*
 * Caps a chat message's text at 17 lines and shows the row's "too long" indicator when the text
 * runs longer, hiding it otherwise.
 */
package app.conversation;

import android.view.View;

public class ExpandTextRunnable implements Runnable {
	public final ChatMessageViewHolder holder;
	
	public ExpandTextRunnable(ChatMessageViewHolder holder) {
		this.holder = holder;
	}
	
	@Override
	public void run() {
		// Collapse long messages and show the "too long" indicator
		if (holder.contentView.getLineCount() > 17) {
			// getLineCount is 0 before layout, so this must run after the text is laid out. For
			// example, 20 lines are cut to 17, while exactly 17 hides the indicator.
			holder.contentView.setMaxLines(17);
			holder.tooLongView.setVisibility(View.VISIBLE);
		} else {
			holder.tooLongView.setVisibility(View.GONE);
		}
	}
}
