/*
 * Binds the account settings menu, turning each AccountSettingModel in the list into one
 * custom_list_setting row that shows its label and icon. A row labelled exactly "Logout" hides its
 * arrow. Tapping that row asks the owning SettingFragment to show its logout dialog. Any other row
 * opens CommonSettingFeatureActivity and passes the model's click value under
 * "screen_coming_from". The list is stored as the same object the caller passed in.
 */
package com.prirara.voizcall.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prirara.voizcall.R;
import com.prirara.voizcall.app.java.utility.model.AccountSettingModel;
import com.prirara.voizcall.ui.activitites.CommonSettingFeatureActivity;
import com.prirara.voizcall.ui.fragments.SettingFragment;

import java.util.ArrayList;

public class AccountSettingAdapter extends RecyclerView.Adapter<AccountSettingAdapter.MyViewHolder> {

    /**
     * Used to build and start the intent for every row other than Logout.
     */
    private final Context context;
    /**
     * Cast to SettingFragment when a Logout row is tapped, so any other fragment type throws
     * ClassCastException there.
     */
    private final Fragment fragment;

    private final ArrayList<AccountSettingModel> accountSettingModelArrayList;

    static class MyViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout llSetting;

        private final TextView txtAccountMain;

        private final ImageView imgMainSetting, imgRightArrow;

        MyViewHolder(View view) {
            super(view);

            llSetting = view.findViewById(R.id.ll_setting);
            txtAccountMain = view.findViewById(R.id.txt_main_setting);
            imgMainSetting = view.findViewById(R.id.img_main_setting);
            imgRightArrow = view.findViewById(R.id.img_right_arrow);
        }
    }

    /**
     * The list is stored as given, not copied, and its size sets getItemCount.
     */
    public AccountSettingAdapter(Context context, Fragment fragment, ArrayList<AccountSettingModel> featureModelArrayList) {
        this.context = context;
        this.fragment = fragment;
        this.accountSettingModelArrayList = featureModelArrayList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        @SuppressLint("InflateParams")
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_list_setting, parent, false);

        return new MyViewHolder(itemView);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        AccountSettingModel accountSettingModel = accountSettingModelArrayList.get(position);

        holder.txtAccountMain.setText(accountSettingModel.getSettingMain());
        holder.imgMainSetting.setImageResource(accountSettingModel.getSettingImage());

        // Both branches set the visibility because holders are recycled: without the else, a row
        // bound after a Logout row could keep its arrow hidden. The match is exact and
        // case-sensitive on the label text.
        if (accountSettingModel.getSettingMain().equals("Logout"))
            holder.imgRightArrow.setVisibility(View.GONE);
        else
            holder.imgRightArrow.setVisibility(View.VISIBLE);

        holder.llSetting.setOnClickListener(v -> {

            // The label is checked again at tap time, against the model captured for this binding.
            if (accountSettingModel.getSettingMain().equals("Logout")) {

                ((SettingFragment) fragment).LogoutVoizCallDialog();

            } else {

                // create intent to goto the particular feature settings
                // where you can change setting related to feature
                Intent intent = new Intent(context, CommonSettingFeatureActivity.class);
                intent.putExtra("screen_coming_from", accountSettingModel.getSettingOnClick());
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return accountSettingModelArrayList.size();
    }
}
