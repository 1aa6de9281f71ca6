/*
 * Fills raw_setting rows through BaseQuickAdapter, which inflates the layout and calls convert for
 * each AccountModel in the list.
 */
package com.prirara.voizcall.ui.adapters;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.prirara.voizcall.R;
import com.prirara.voizcall.app.java.utility.model.AccountModel;

import java.util.List;

public class AccountSettingMainAdapter extends BaseQuickAdapter<AccountModel, BaseViewHolder> {
    public AccountSettingMainAdapter(final Context context, final List<AccountModel> data) {
        super(R.layout.raw_setting, data);
    }

    /**
     * Writes the model's title, description and icon resource into the row's two text views and
     * its image.
     */
    @Override
    protected void convert(BaseViewHolder holder, AccountModel item) {
        holder.setText(R.id.txt_title, item.getTitle());
        holder.setText(R.id.txt_detail, item.getDescription());
        holder.setImageResource(R.id.img_user, item.getIcon());
    }
}
