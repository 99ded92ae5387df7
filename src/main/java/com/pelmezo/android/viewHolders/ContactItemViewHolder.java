/*
 * Binds a selectable contact to a picker row and keeps its To, Cc and Bcc flags in step with a
 * shared selection list. setPeople fills the avatar, name and email and hides the checkbox and the
 * three recipient toggles. setClick then shows them, copies each toggle's state from the contact
 * and installs click handlers. Every handler flips both the view's selected state and the matching
 * flag on the contact, then calls updateView. updateView restyles the row and reports additions or
 * removals through the listener. This class only reads the selection list; changes to it go
 * through the listener.
 */
package com.pelmezo.android.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmezo.android.ContactPeopleAdapter;
import com.pelmezo.android.R;
import com.pelmezo.android.datastructure.SelectablePeople;
import com.pelmezo.android.ui.ImageViewWithText;

import java.util.List;

public class ContactItemViewHolder {

    private View mView;
    private ImageView mItemCheckImageView;
    private ImageViewWithText mAvatarView;
    private TextView mNameView;
    private TextView mEmailView;

    private TextView mToView;
    private TextView mCcView;
    private TextView mBccView;

    /**
     * Consulted only with contains, to tell whether the contact is already counted as selected.
     */
    private final List<SelectablePeople> mSelectedPeople;
    private final ContactPeopleAdapter.OnSelectedChangeListener mListener;

    public ContactItemViewHolder(View view, List<SelectablePeople> mSelectedPeople,
                                 ContactPeopleAdapter.OnSelectedChangeListener listener){
        mView = view;
        mItemCheckImageView = (ImageView) view.findViewById(R.id.checkbox);
        mAvatarView = (ImageViewWithText) view.findViewById(R.id.people_avatar);
        mNameView = (TextView) view.findViewById(R.id.people_name);
        mEmailView = (TextView) view.findViewById(R.id.people_email);

        mToView = (TextView) view.findViewById(R.id.people_to);
        mCcView = (TextView) view.findViewById(R.id.people_cc);
        mBccView = (TextView) view.findViewById(R.id.people_bcc);
        this.mSelectedPeople = mSelectedPeople;
        mListener = listener;
    }

    public void setPeople(SelectablePeople people) {
        String name = people.getDescriptionName();
        mAvatarView.initAvatar(name);
        mNameView.setText(name);
        mEmailView.setText(people.getEmail());
        mItemCheckImageView.setVisibility(View.INVISIBLE);
        mToView.setVisibility(View.INVISIBLE);
        mCcView.setVisibility(View.INVISIBLE);
        mBccView.setVisibility(View.INVISIBLE);
    }

    /**
     * The handlers capture this contact, so setClick has to run again whenever the row is bound to
     * a different contact.
     */
    public void setClick(final SelectablePeople people) {
        mItemCheckImageView.setVisibility(View.VISIBLE);
        mToView.setVisibility(View.VISIBLE);
        mCcView.setVisibility(View.VISIBLE);
        mBccView.setVisibility(View.VISIBLE);

        mItemCheckImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox acts as a master switch. When checked, one tap clears To, Cc and
                // Bcc together. When unchecked, a tap turns on To only, so a contact picked this
                // way becomes a To recipient.
                boolean selected = mItemCheckImageView.isSelected();
                if (selected) {
                    mToView.setSelected(false);
                    people.setTo(false);
                    mCcView.setSelected(false);
                    people.setCc(false);
                    mBccView.setSelected(false);
                    people.setBcc(false);
                    updateView(people);
                } else {
                    mToView.setSelected(true);
                    people.setTo(true);
                    updateView(people);
                }
            }
        });

        // One handler serves both the whole row and the To label, so tapping anywhere on the row
        // toggles To.
        View.OnClickListener toViewOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean selected = mToView.isSelected();
                mToView.setSelected(!selected);
                people.setTo(!selected);
                updateView(people);
            }
        };
        mView.setOnClickListener(toViewOnClickListener);
        // Each toggle's state comes from the contact's own flags, so a recycled row shows this
        // contact's choices rather than the previous one's.
        mToView.setSelected(people.isTo());
        mToView.setOnClickListener(toViewOnClickListener);

        mCcView.setSelected(people.isCc());
        mCcView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean selected = mCcView.isSelected();
                mCcView.setSelected(!selected);
                people.setCc(!selected);
                updateView(people);
            }
        });

        mBccView.setSelected(people.isBcc());
        mBccView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean selected = mBccView.isSelected();
                mBccView.setSelected(!selected);
                people.setBcc(!selected);
                updateView(people);
            }
        });

        // Applies styling and list sync for the current flags without any click. A contact that is
        // already selected but missing from the list is reported for adding here.
        updateView(people);

    }

    /**
     * The listener is notified only when the contact's selection disagrees with list membership.
     * Selected-but-absent triggers an add and unselected-but-present triggers a remove, so
     * repeated calls do not notify twice. Membership relies on the equality that contains uses.
     */
    private void updateView(SelectablePeople people) {
        if (people.isSelected()) {
            mView.setBackgroundResource(R.drawable.contact_listitem_pressed);
            mItemCheckImageView.setImageResource(R.drawable.checkbox_on);
            mItemCheckImageView.setSelected(true);
            if (!mSelectedPeople.contains(people)) {
                addPeople(people);
            }
        } else {
            // Resource id 0 clears the pressed background set in the other branch.
            mView.setBackgroundResource(0);
            mItemCheckImageView.setImageResource(R.drawable.checkbox_off);
            mItemCheckImageView.setSelected(false);
            if (mSelectedPeople.contains(people)) {
                removePeople(people);
            }
        }
    }

    /**
     * Both this and removePeople just forward to the listener given at construction, which must be
     * non-null.
     */
    public void addPeople(SelectablePeople people) {
        mListener.onSelectedAdd(people);
    }

    public void removePeople(SelectablePeople people) {
        mListener.onSelectedRemove(people);
    }
}
