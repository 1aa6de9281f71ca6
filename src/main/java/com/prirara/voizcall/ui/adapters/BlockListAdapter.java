/*
 * Lists blocked numbers, one blocked_contact_list_item per BlockListModel, with the caller's name,
 * photo and number formatted with its country. Tapping the delete icon removes the entry from the
 * list, from GlobalSharedPreference and from the DBManager table. It then updates the RecyclerView
 * and calls setAdapterBlockedContact on the owning BlockCallListFragment. Each bind replaces the
 * dbManager field with a newly opened DBManager, and delete taps use whichever one is current.
 */
package com.prirara.voizcall.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prirara.voizcall.R;
import com.prirara.voizcall.app.java.utility.database.DBManager;
import com.prirara.voizcall.app.java.utility.fontstyle.CustomMaterialTextLight;
import com.prirara.voizcall.app.java.utility.fontstyle.CustomMaterialTextMedium;
import com.prirara.voizcall.app.java.utility.model.BlockListModel;
import com.prirara.voizcall.app.java.utility.utils.GlobalSharedPreference;
import com.prirara.voizcall.app.java.utility.utils.Utils;
import com.prirara.voizcall.ui.fragments.BlockCallListFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class BlockListAdapter extends RecyclerView.Adapter<BlockListAdapter.MyViewHolder> {
    private final Context context;

    private final List<BlockListModel> mBlockList;
    /**
     * Must be a BlockCallListFragment, because the delete handler casts it.
     */
    private final Fragment fragment;

    private final GlobalSharedPreference sharedPreference;
    /**
     * Holds the call ID of the most recently deleted entry; it is only written and read inside the
     * delete handler.
     */
    private String id;

    private DBManager dbManager;

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private final CustomMaterialTextMedium name;
        private final CustomMaterialTextLight number;
        private final CircleImageView imgPhoto;
        private final ImageView delete;

        public MyViewHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.user_name);
            number = itemView.findViewById(R.id.userNo);
            delete = itemView.findViewById(R.id.imgDelete);
            imgPhoto = itemView.findViewById(R.id.userImg);
        }
    }

    /**
     * The list is kept as given and edited in place when an entry is deleted, so the caller's list
     * shrinks too.
     */
    public BlockListAdapter(FragmentActivity context, Fragment fragment, List<BlockListModel> mBlockList) {
        this.context = context;
        this.fragment = fragment;
        this.mBlockList = mBlockList;

        sharedPreference = new GlobalSharedPreference();
    }

    @NonNull
    @Override
    public BlockListAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        @SuppressLint("InflateParams")
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.blocked_contact_list_item, parent, false);

        return new MyViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(BlockListAdapter.MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        dbManager = new DBManager(context);
        dbManager.open();

        final BlockListModel blockListModel = mBlockList.get(position);

        holder.imgPhoto.setVisibility(View.VISIBLE);

        Utils.setUserNamePhoneNumberUnknown(blockListModel.getCallNumber(), holder.name, context);
        Utils.setCallProfileImage(blockListModel.getCallNumber(), holder.imgPhoto, context);

        holder.number.setText(Utils.setUserPhoneNumberWithCountry(context, blockListModel.getCallNumber()));

        holder.delete.setOnClickListener(view -> {

            // Uses the position captured at bind time; the range notify below rebinds the
            // following rows so their captured positions move down by one.
            final BlockListModel blockListModel1 = mBlockList.get(position);
            id = blockListModel1.getCallID();
            mBlockList.remove(blockListModel1);

            // The number is removed from shared preferences and the row from the database by its
            // call ID, so both stores drop the entry.
            sharedPreference.removeBlockFriend(context, blockListModel1.getCallNumber());

            dbManager.deleteBlockListNumber(id);

            notifyItemRemoved(position);
            // Rebinds rows from the removed position onward. With 5 entries and position 1
            // deleted, 4 remain and notifyItemRangeChanged(1, 4) is sent.
            notifyItemRangeChanged(position, mBlockList.size());

            ((BlockCallListFragment) fragment).setAdapterBlockedContact();
        });

    }


    @Override
    public int getItemCount() {
        return mBlockList.size();
    }

}
