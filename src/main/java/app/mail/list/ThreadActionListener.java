/*
 * Receives taps and long presses on list rows, identified by position.
 */
package app.mail.list;

public interface ThreadActionListener {

    void onItemClick(int position);

    void onItemLongClick(int position);
}
