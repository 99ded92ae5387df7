/*
 * Builds its item list once, in onCreateView, from the hosting InviteFriendsActivity's contactMap.
 * It must be attached to that activity, and later changes to the map are not shown until the view
 * is created again.
 */
package app.ui.callbacks.invite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.InviteFriendsActivity;

import app.mail.list.items.InvitationHistoryItem;
import app.mail.model.OptionItem;

import java.util.ArrayList;
import java.util.List;

import eu.davidea.flexibleadapter.items.IFlexible;

/**
 * Lists the contacts that the selected account has invited, from the activity's invitation states.
 */
public class InviteHistoryFragment extends Fragment {
    /**
     * Set by the host before the view is created; it is read only when the adapter is built.
     */
    public InviteAdapter.Listener listener;
    public InviteAdapter adapter;

    public static InviteHistoryFragment newInstance() {
        return new InviteHistoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_invite_history, container, false);
        List<IFlexible> items = new ArrayList<>();
        // Iterates the map's values, so the list order follows the map's own iteration order.
        for (OptionItem status : ((InviteFriendsActivity) getActivity()).contactMap.values()) {
            // Only checked entries count as invited; unchecked ones are left out, and an empty map
            // gives an empty list.
            if (status.checked) {
                items.add(new InvitationHistoryItem(status));
            }
        }
        adapter = new InviteAdapter(items, listener);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.invite_history_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        return rootView;
    }
}
