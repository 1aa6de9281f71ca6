/*
 * Shows a selectable list of countries with flag, name and dialling code, without any favourite
 * marking. Tapping a row returns the row's shown code, name and flag bitmap to the calling screen
 * through setResult(RESULT_OK) and finishes the hosting Activity.
 */
package com.prirara.voizcall.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prirara.voizcall.R;
import com.prirara.voizcall.app.java.utility.fontstyle.CustomTextViewMedium;
import com.prirara.voizcall.app.java.utility.model.ContactItemModel;
import com.prirara.voizcall.app.java.utility.widget.ContactItemInterface;

import java.util.List;

public class CountryAdapterLogin extends RecyclerView.Adapter<CountryAdapterLogin.ViewHolder> {

  private final Context context;
  private final List<ContactItemInterface> contactItemInterfaceList;

  public CountryAdapterLogin(Context context, List<ContactItemInterface> contactItemInterfaceList) {
    this.context = context;
    this.contactItemInterfaceList = contactItemInterfaceList;
  }

  @NonNull
  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_country_item, parent, false);
    return new ViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
    // Set on every bind because row_country_item is the same layout CountryAdapter uses with a
    // favourite mark; here the code is shown and the mark hidden on each row.
    holder.txtCode.setVisibility(View.VISIBLE);
    holder.imgFav.setVisibility(View.GONE);
    ContactItemInterface cii = contactItemInterfaceList.get(position);
    // Items that are not ContactItemModel leave the row unbound and without a new click listener.
    if (cii instanceof ContactItemModel) {
      ContactItemModel contactItemModel = (ContactItemModel) cii;
      holder.txtCountryName.setText(contactItemModel.getTitle());
      // For example a phone value of "44" shows "(+44)".
      holder.txtCode.setText(String.format("(+%s)", contactItemModel.getPhone()));
      holder.imgUser.setImageResource(contactItemModel.getIcon());

      holder.infoRowContainer.setOnClickListener(v -> {
        try {
          // The text is read back from the views, so "code" is the formatted "(+44)" form and
          // "name" is the item's title.
          String countryCode = ((TextView) v.findViewById(R.id.txt_code)).getText().toString();
          String countryName = ((TextView) v.findViewById(R.id.nickNameView)).getText().toString();
          ImageView image = v.findViewById(R.id.img_user);
          image.buildDrawingCache();
          // The flag bitmap comes from the ImageView's drawing cache, built on the line before.
          Bitmap image_bitmap = image.getDrawingCache();

          Intent returnIntent = new Intent();
          returnIntent.putExtra("code", countryCode);
          returnIntent.putExtra("name", countryName);
          returnIntent.putExtra("flag", image_bitmap);
          ((Activity) context).setResult(Activity.RESULT_OK, returnIntent);
          ((Activity) context).finish();
        } catch (Exception e) {
          e.printStackTrace();
        }
      });
    }
  }

  @Override
  public int getItemCount() {
    return contactItemInterfaceList.size();
  }

  static class ViewHolder extends RecyclerView.ViewHolder {

    private final TextView txtCode;
    private final CustomTextViewMedium txtCountryName;
    private final ImageView imgUser;
    private final LinearLayout infoRowContainer;
    private final ImageView imgFav;

    ViewHolder(View itemView) {
      super(itemView);
      infoRowContainer = itemView.findViewById(R.id.infoRowContainer);
      txtCode = itemView.findViewById(R.id.txt_code);
      txtCountryName = itemView.findViewById(R.id.nickNameView);
      imgUser = itemView.findViewById(R.id.img_user);
      imgFav = itemView.findViewById(R.id.imgfav);
    }
  }

}
