/*
 * Shows favourite contacts as an alphabetically sectioned list, each row with name, phone number,
 * avatar and a favourite mark set on every bind. The constructor sorts the given list with
 * ContactItemComparator before building a ContactsSectionIndexer over it, so the indexer lines up
 * with adapter positions. Each bind looks the number up in the device contacts through getContact.
 * A tap passes only the adapter position to FavouriteContactListFragment's listener, which can
 * resolve it against getContactList.
 */
package com.prirara.voizcall.ui.adapters;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.prirara.voizcall.R;
import com.prirara.voizcall.app.java.utility.fontstyle.CustomMaterialTextLight;
import com.prirara.voizcall.app.java.utility.fontstyle.CustomMaterialTextMedium;
import com.prirara.voizcall.app.java.utility.fontstyle.CustomTextViewMedium;
import com.prirara.voizcall.app.java.utility.model.ContactItemModel;
import com.prirara.voizcall.app.java.utility.utils.DataHelper;
import com.prirara.voizcall.app.java.utility.utils.Utils;
import com.prirara.voizcall.app.java.utility.widget.ContactItemComparator;
import com.prirara.voizcall.app.java.utility.widget.ContactItemInterface;
import com.prirara.voizcall.app.java.utility.widget.ContactsSectionIndexer;
import com.prirara.voizcall.ui.fragments.FavouriteContactListFragment;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FavouriteContactAdapter extends RecyclerView.Adapter<FavouriteContactAdapter.MyViewHolder> {

  private final Context context;
  private final FavouriteContactListFragment.OnClickFromAdapterListener onClickFromAdapterListener;
  /**
   * Sorted in place by the constructor, so the caller's list is reordered too; replaced by
   * updateList.
   */
  private List<ContactItemInterface> contactItemInterfaceList;

  private ContactsSectionIndexer indexer = null;

  public FavouriteContactAdapter(Context context, List<ContactItemInterface> contactItemInterfaceList,
                                 FavouriteContactListFragment.OnClickFromAdapterListener onClickFromAdapterListener) {
    this.context = context;
    this.contactItemInterfaceList = contactItemInterfaceList;
    this.onClickFromAdapterListener = onClickFromAdapterListener;
    // sort contact datas
    Collections.sort(this.contactItemInterfaceList, new ContactItemComparator());
    // set up the section indexer for the sorted list
    setIndexer(new ContactsSectionIndexer(this.contactItemInterfaceList));
  }

  /**
   * The new list is shown as given, without sorting or rebuilding the indexer; headers still come
   * from the indexer last passed to setIndexer.
   */
  public void updateList(ArrayList<ContactItemInterface> contactItemInterfaceList) {
    this.contactItemInterfaceList = contactItemInterfaceList;
    notifyDataSetChanged();
  }

  /** The rows now shown, filtered or not; a tapped position indexes this list. */
  public List<ContactItemInterface> getContactList() {
    return contactItemInterfaceList;
  }

  public void setIndexer(ContactsSectionIndexer indexer) {
    this.indexer = indexer;
  }

  @NonNull
  @Override
  public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.example_contact_item, parent, false);
    return new MyViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

    ContactItemInterface cii = contactItemInterfaceList.get(position);

    holder.nicknameView.setText(cii.getItemForIndex());

    // Every item must be a ContactItemModel or this cast throws ClassCastException.
    ContactItemModel contactItemModel = (ContactItemModel) cii;
    // Runs one contacts query for every bound row, on the thread that binds; an id with no phone
    // row shows an empty string.
    holder.txtMobileNumber.setText(getContact(contactItemModel.getId()));
    holder.imgFav.setImageResource(R.drawable.ic_fav_check);
    if (Utils.isEmptyString(contactItemModel.getPhoto())) {

      // Needs a non-empty index name for charAt(0); e.g. "bob" gives 'B' and a letter avatar,
      // while "123" gives '1' and the ic_user_defaults icon.
      char firstChar = contactItemInterfaceList.get(position).getItemForIndex().toUpperCase().charAt(0);

      // Both views' visibility is set in each branch so a recycled row shows only one of them.
      holder.imgUser.setVisibility(View.VISIBLE);
      holder.image.setVisibility(View.GONE);

      if (Character.isLetter(firstChar)) {
        String newText = Utils.split_word(String.valueOf(firstChar).toUpperCase());

        TextDrawable drawable = Utils.name_image(context, newText);
        holder.imgUser.setImageDrawable(drawable);
      } else {
        holder.imgUser.setImageResource(R.drawable.ic_user_defaults);
      }
    } else {
      holder.imgUser.setVisibility(View.GONE);
      holder.image.setVisibility(View.VISIBLE);
      // Picasso shows the round profile drawable while loading and on failure, and
      // fit().centerCrop() scales the photo to the view's measured size.
      Picasso.get().load(contactItemModel.getPhoto()).placeholder(R.drawable.ic_voizcall_profile_round).error(R.drawable.ic_voizcall_profile_round).fit().centerCrop().into(holder.image);
    }
    showSectionViewIfFirstItem(holder, contactItemInterfaceList.get(position), position);
    // The position is read at tap time so it follows moved rows, and is NO_POSITION (-1) while the
    // row is being removed.
    holder.infoView.setOnClickListener(v -> onClickFromAdapterListener.onClickContactLoadRecord(context, holder.getAdapterPosition()));
  }

  public void showSectionViewIfFirstItem(@NonNull MyViewHolder holder, ContactItemInterface contactItemInterface, int position) {

    // The header is shown only on rows the indexer reports as first in their section, and hidden
    // elsewhere so recycled holders do not keep it.
    if (indexer.isFirstItemInSection(position)) {
      // get the first letter of this first item that defines the section
      String firstLetter = indexer.getSectionTitle(contactItemInterface.getItemForIndex().toUpperCase());
      if (firstLetter.equalsIgnoreCase("#")) {
        holder.sectionTextView.setText("#");
      } else {
        holder.sectionTextView.setText(firstLetter);
      }
      holder.sectionTextView.setVisibility(View.VISIBLE);
    } else {
      holder.sectionTextView.setVisibility(View.GONE);
    }
  }

  @Override
  public int getItemCount() {
    return contactItemInterfaceList.size();
  }

  static class MyViewHolder extends RecyclerView.ViewHolder {

    private final CustomTextViewMedium sectionTextView;
    private final View infoView;
    private final CustomMaterialTextLight txtMobileNumber;
    private final CustomMaterialTextMedium nicknameView;
    private final ImageView imgUser;
    private final ImageView imgFav;
    private final CircleImageView image;

    MyViewHolder(View itemView) {
      super(itemView);
      sectionTextView = itemView.findViewById(R.id.sectionTextView);
      infoView = itemView.findViewById(R.id.infoRowContainer);
      txtMobileNumber = infoView.findViewById(R.id.txt_mobile_number);
      nicknameView = infoView.findViewById(R.id.nickNameView);
      image = infoView.findViewById(R.id.userImg);
      imgUser = infoView.findViewById(R.id.img_user);
      imgFav = infoView.findViewById(R.id.imgfav);
    }
  }

  /**
   * Returns the first phone number for the contact id, formatted by
   * DataHelper.setUserPhoneNumberWithCountryCode, or "" when the cursor is null or empty; the
   * cursor is closed on both paths.
   */
  public String getContact(String contact_id) {
    ContentResolver cr = context.getContentResolver();
    Cursor cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
        null,
        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
        new String[]{contact_id}, null);

    if (cur != null && cur.moveToNext()) {
      String contact_number = cur.getString(cur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
      String number = DataHelper.setUserPhoneNumberWithCountryCode(contact_number, context);
      cur.close();

      return number;
    } else {
      if (cur != null) {
        cur.close();
      }
      return "";
    }
  }

}
