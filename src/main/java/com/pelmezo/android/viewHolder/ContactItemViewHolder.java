/*
 * Binds one contact row of a recipient picker, where a person can be marked as To, Cc or Bcc.
 * setPeople shows the name, email and initials with the selection controls hidden, and setClick
 * then reveals the controls and wires up their clicks. Each click flips a flag on the
 * SelectablePeople object, mirrors it in the matching view's selected state and calls updateView.
 * updateView restyles the row and reports an addition, change or removal to the listener. The
 * shared selectedPeople list is only read here, to choose which callback fires.
 */
package com.pelmezo.android.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmezo.android.R;
import com.pelmezo.android.adapter.ContactPeopleAdapter;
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
     * This is the caller's list, held by reference and checked with contains, so membership
     * follows SelectablePeople.equals.
     */
    private final List<SelectablePeople> mSelectedPeople;
    private final ContactPeopleAdapter.OnSelectedChangeListener mListener;


    public ContactItemViewHolder(View view,
                                 List<SelectablePeople> selectedPeople,
                                 ContactPeopleAdapter.OnSelectedChangeListener listener) {
        mView = view;
        mItemCheckImageView = (ImageView) view.findViewById(R.id.select_contact_item_check);
        mAvatarView = (ImageViewWithText) view.findViewById(R.id.conversation_avatar);
        mNameView = (TextView) view.findViewById(R.id.item_contact_name);
        mEmailView = (TextView) view.findViewById(R.id.item_contact_email);
        mToView = (TextView) view.findViewById(R.id.item_contact_to);
        mCcView = (TextView) view.findViewById(R.id.item_contact_cc);
        mBccView = (TextView) view.findViewById(R.id.item_contact_bcc);
        this.mSelectedPeople = selectedPeople;
        this.mListener = listener;
    }

    public void setPeople(SelectablePeople people) {
        String descriptionName = people.getDescriptionName();
        mAvatarView.initAvatar(descriptionName);
        mNameView.setText(descriptionName);
        mEmailView.setText(people.getEmail());
        // INVISIBLE rather than GONE keeps the space of the hidden controls in the layout.
        mItemCheckImageView.setVisibility(View.INVISIBLE);
        mToView.setVisibility(View.INVISIBLE);
        mCcView.setVisibility(View.INVISIBLE);
        mBccView.setVisibility(View.INVISIBLE);
    }

    public void setClick(final SelectablePeople people) {
        mItemCheckImageView.setVisibility(View.VISIBLE);
        mToView.setVisibility(View.VISIBLE);
        mCcView.setVisibility(View.VISIBLE);
        mBccView.setVisibility(View.VISIBLE);
        // setOnClickListener replaces any listener from an earlier bind, so a reused row acts only
        // on the person passed here.
        mItemCheckImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean selected = mItemCheckImageView.isSelected();
                // A checked row clears all three flags. An unchecked row turns on To alone, so the
                // check box means To by default.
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
        View.OnClickListener clickToListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean selected = mToView.isSelected();
                mToView.setSelected(!selected);
                people.setTo(!selected);
                updateView(people);
            }
        };
        // A tap anywhere on the row toggles To, the same as a tap on the To view.
        mView.setOnClickListener(clickToListener);
        mToView.setSelected(people.isTo());
        mToView.setOnClickListener(clickToListener);

        mCcView.setSelected(people.isCc());
        mCcView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean selected = mCcView.isSelected();
                mCcView.setSelected(!selected);
                people.setCc(!selected);
                updateView(people);
            }
        });

        mBccView.setSelected(people.isBcc());
        mBccView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean selected = mBccView.isSelected();
                mBccView.setSelected(!selected);
                people.setBcc(!selected);
                updateView(people);
            }
        });
        // Runs once at bind time so the background and check icon match the flags restored above.
        // It may call the listener even though nothing was clicked.
        updateView(people);
    }

    /**
     * onSelectedAdd fires only for a selected person who is not yet in the list, and
     * onSelectedChange for one already in it. onSelectedRemove fires for a deselected person still
     * in the list, and a deselected person absent from the list fires nothing.
     */
    private void updateView(SelectablePeople people) {
        if (people.isSelected()) {
            mView.setBackgroundResource(R.drawable.conversation_count_background);
            mItemCheckImageView.setImageResource(R.drawable.checkbox_on);
            mItemCheckImageView.setSelected(true);

            if (!mSelectedPeople.contains(people)) {
                addPeople(people);
            } else {
                mListener.onSelectedChange(people);
            }
        } else {
            mView.setBackgroundResource(0);
            mItemCheckImageView.setImageResource(R.drawable.checkbox_off);
            mItemCheckImageView.setSelected(false);

            if (mSelectedPeople.contains(people)) {
                removePeople(people);
            }
        }
    }

    public void addPeople(SelectablePeople people) {
        mListener.onSelectedAdd(people);
    }

    public void removePeople(SelectablePeople people) {
        mListener.onSelectedRemove(people);
    }
}
