/*
 * Lists contacts matching a keypad search, each row showing the full name, a formatted number and
 * a photo or letter avatar. updateList swaps in a new list and calls the owning KeypadFragment's
 * animateLayout. Tapping a row hands the number text shown in that row to the onSetNumberToCall
 * callback.
 */
package com.prirara.voizcall.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.prirara.voizcall.R;
import com.prirara.voizcall.app.java.utility.model.ContactItemModel;
import com.prirara.voizcall.app.java.utility.utils.Utils;
import com.prirara.voizcall.ui.fragments.KeypadFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Objects;

public class ContactsAdapterRecycler extends RecyclerView.Adapter<ContactsAdapterRecycler.ViewHolder> {
  private final Fragment fragment;
  private ArrayList<ContactItemModel> contactItemModelArrayList;
  private final Context ctx;
  private final KeypadFragment.onContactNumberFetchToCall onContactNumberFetchToCall;


  public ContactsAdapterRecycler(Fragment fragment, FragmentActivity ctx, ArrayList<ContactItemModel> contactItemModelArrayList, KeypadFragment.onContactNumberFetchToCall onContactNumberFetchToCall) {
    this.fragment = fragment;
    this.ctx = ctx;
    this.contactItemModelArrayList = contactItemModelArrayList;
    this.onContactNumberFetchToCall = onContactNumberFetchToCall;
  }

  @NonNull
  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_dialer_contact_search_list, parent, false);
    return new ViewHolder(itemView);
  }

  @Override
  public int getItemCount() {
    if (contactItemModelArrayList.size() == 0)
      return 0;
    return contactItemModelArrayList.size();
  }




  static class ViewHolder extends RecyclerView.ViewHolder {
    private final TextView contactName;
    private final TextView contactNumber;
    private final CircleImageView contactImage;

    ViewHolder(View view) {
      super(view);
      contactName = view.findViewById(R.id.txtContactName);
      contactNumber = view.findViewById(R.id.txtContactNumber);
      contactImage = view.findViewById(R.id.txtContactPhoto);
    }
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  /**
   * Returning the position makes every position its own view type, so RecyclerView only reuses a
   * holder for the same position.
   */
  @Override
  public int getItemViewType(int position) {
    return position;
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    final ContactItemModel model = contactItemModelArrayList.get(position);
    if (model != null) {
      holder.contactName.setText(model.getFullName());
      // Non-digits are stripped before formatting, e.g. "+1 (555) 010-2345" becomes "15550102345";
      // Objects.requireNonNull throws NullPointerException if ctx is null.
      holder.contactNumber.setText(Utils.setUserPhoneNumberWithCountry(Objects.requireNonNull(ctx), model.getPhone().replaceAll("[^0-9]", "")));

      if (Utils.isEmptyString(model.getPhoto())) {
        // Takes the first character of the full name, so the name must be non-empty or substring
        // throws StringIndexOutOfBoundsException.
        TextDrawable drawable = Utils.name_image(ctx, model.getFullName().substring(0, 1).toUpperCase());
        holder.contactImage.setImageDrawable(drawable);
      } else {
        Glide.with(ctx).load(model.getPhoto()).into(holder.contactImage);
      }
    }
    // The number is read from the TextView at tap time, so the callback receives the formatted
    // text rather than the model's raw phone value. The listener is attached even when the model
    // is null.
    holder.itemView.setOnClickListener(v -> {
      onContactNumberFetchToCall.onSetNumberToCall(holder.contactNumber.getText().toString());
    });
  }

  /**
   * fragment must be a KeypadFragment, otherwise this cast throws ClassCastException; only the
   * list reference is changed before the animation call.
   */
  public void updateList(ArrayList<ContactItemModel> contactItemModelList) {
    this.contactItemModelArrayList = contactItemModelList;
    ((KeypadFragment) fragment).animateLayout();
  }
}
