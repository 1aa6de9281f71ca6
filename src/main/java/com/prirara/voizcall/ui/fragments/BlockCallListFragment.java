/*
 * Shows the phone numbers held in the local block list. When the view is built, a vertical
 * RecyclerView is set up and the block list rows are read through DBManager into BlockListModel
 * objects. Then either an adapter is attached to show them, or an empty-state message is shown.
 */
package com.prirara.voizcall.ui.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirara.voizcall.R;
import com.prirara.voizcall.app.java.utility.database.DBManager;
import com.prirara.voizcall.app.java.utility.fontstyle.CustomTextViewMedium;
import com.prirara.voizcall.app.java.utility.model.BlockListModel;
import com.prirara.voizcall.ui.adapters.BlockListAdapter;

import java.util.ArrayList;
import java.util.List;

public class BlockCallListFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach. DBManager is opened with it, so loading must happen
     * while the fragment is attached, as it does when called from onCreateView.
     */
    private Context context;
    private RecyclerView rvBlockList;
    private List<BlockListModel> mBlockList = new ArrayList<>();

    private CustomTextViewMedium txtEmptyContact ;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blockcall, container, false);
        rvBlockList = view.findViewById(R.id.rv_blocklist);
        txtEmptyContact = view.findViewById(R.id.empty_contact);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvBlockList.setLayoutManager(mLayoutManager);

        // The field outlives the view, so it is reset on each view creation; otherwise a recreated
        // view would append every row a second time.
        mBlockList = new ArrayList<>();
        requestToGetBlockList();

        return view;
    }

    /**
     * Copies each cursor row's _id and callNumber columns into mBlockList, closes the cursor and
     * then hands off to setAdapterBlockedContact. A null or empty cursor leaves the list empty,
     * which leads to the empty message.
     */
    private void requestToGetBlockList() {
        DBManager dbManager = new DBManager(context);
        dbManager.open();
        Cursor cursor = dbManager.fetchBlockListData();
        if (cursor != null && cursor.getCount() > 0) {
            do {
                String id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                String callNumber = cursor.getString(cursor.getColumnIndexOrThrow("callNumber"));

                BlockListModel blockListModel = new BlockListModel(id, callNumber);
                mBlockList.add(blockListModel);
                Log.d("printLog", "requestToGetBlockList: " + mBlockList.size());
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        setAdapterBlockedContact();
    }

    /**
     * The adapter receives this fragment along with the list. An empty list shows the
     * no-blocked-contact text instead, and no adapter is attached.
     */
    public void setAdapterBlockedContact() {
        if (mBlockList.size() > 0) {
            BlockListAdapter mBlockListAdapter = new BlockListAdapter(getActivity(), this, mBlockList);
            rvBlockList.setAdapter(mBlockListAdapter);
        } else {
            txtEmptyContact.setVisibility(View.VISIBLE);
            txtEmptyContact.setText(getString(R.string.no_blocked_contact));
        }
    }

}
