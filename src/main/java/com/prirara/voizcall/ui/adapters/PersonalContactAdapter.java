/*
 * Binds device contacts into an alphabetical list with section headers, favourite stars and
 * avatars. The contacts arrive as ContactItemInterface items backed by ContactItemModel. The
 * constructor sorts the list in place with ContactItemComparator and builds a
 * ContactsSectionIndexer over that order, which showSectionViewIfFirstItem uses to place headers.
 * Each bind queries the contacts provider for the contact's first phone number. Row taps and list
 * updates are forwarded to the hosting fragment, which must be a PersonalContactListFragment for
 * those casts to succeed.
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
import androidx.fragment.app.Fragment;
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
import com.prirara.voizcall.ui.fragments.PersonalContactListFragment;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PersonalContactAdapter extends RecyclerView.Adapter<PersonalContactAdapter.MyViewHolder> {
    private List<ContactItemInterface> contactItemInterfaceList;
    private ContactsSectionIndexer indexer = null;
    private Context context;
    private final Fragment fragment;

    public PersonalContactAdapter(Fragment fragment, Context context, List<ContactItemInterface> contactItemInterfaceList) {
        this.fragment = fragment;
        this.context = context;
        this.contactItemInterfaceList = contactItemInterfaceList;
        // The sort reorders the caller's own list, because the field keeps that same reference.
        Collections.sort(contactItemInterfaceList, new ContactItemComparator());
        setIndexer(new ContactsSectionIndexer(contactItemInterfaceList));
    }

    /**
     * Swaps in a new list without sorting it or rebuilding the indexer. Headers therefore keep
     * following the indexer built earlier unless setIndexer is given a new one. Instead of calling
     * notify on this adapter, the method asks the fragment to run animateLayout.
     */
    public void updateList(Context context, ArrayList<ContactItemInterface> contactItemInterfaceList) {
        this.context = context;
        this.contactItemInterfaceList = contactItemInterfaceList;
        ((PersonalContactListFragment)fragment).animateLayout();
    }

    public void setIndexer(ContactsSectionIndexer indexer) {
        this.indexer = indexer;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.example_contact_item, viewGroup, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ContactItemInterface contactItemInterface = contactItemInterfaceList.get(position);
        // The cast assumes every item is a ContactItemModel; any other implementation throws
        // ClassCastException here.
        ContactItemModel contactItemInterface1 = (ContactItemModel) contactItemInterface;
        holder.nicknameView.setText(contactItemInterface.getItemForIndex());
        // getContact runs a contacts-provider query each time this row is bound.
        holder.txtMobileNumber.setText(getContact(contactItemInterface1.getId()));

        // A favourite flag of "0" clears the star image; any other value shows the checked star.
        if (contactItemInterface1.getIsFav().equalsIgnoreCase("0")) {
            holder.imgFav.setImageResource(0);
        } else {
            holder.imgFav.setImageResource(R.drawable.ic_fav_check);
        }

        // With no photo, the circular view is hidden and the plain image shows either a letter
        // tile or a default icon. With a photo, Picasso loads it into the circular view and uses
        // the round profile drawable as placeholder and on error.
        if (Utils.isEmptyString(contactItemInterface1.getPhoto())) {
            char firstChar = contactItemInterfaceList.get(holder.getAdapterPosition()).getItemForIndex().toUpperCase().charAt(0);

            holder.imgUser.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.GONE);
            // Only a letter gets a tile. "anna" gives an "A" tile, while a name starting with "9"
            // falls back to the default user icon.
            if (Character.isLetter(firstChar)) {
                String splitText = Utils.split_word(String.valueOf(firstChar).toUpperCase());
                // Create a shape drawable with the first letter of contact name as text
                TextDrawable textDrawable = Utils.name_image(context, splitText);
                holder.imgUser.setImageDrawable(textDrawable);
            } else {
                holder.imgUser.setImageResource(R.drawable.ic_user_defaults);
            }
        } else {
            holder.imgUser.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
            Picasso.get()
                    .load(contactItemInterface1.getPhoto())
                    .placeholder(R.drawable.ic_voizcall_profile_round)
                    .error(R.drawable.ic_voizcall_profile_round)
                    .fit()
                    .centerCrop()
                    .into(holder.image);
        }

        showSectionViewIfFirstItem(holder, contactItemInterfaceList.get(holder.getAdapterPosition()), holder.getAdapterPosition());

        // The fragment receives the tapped position, read at click time, together with the whole
        // current list.
        holder.infoView.setOnClickListener(v -> ((PersonalContactListFragment) fragment).callFromAdapter(holder.getAdapterPosition(), contactItemInterfaceList));

    }

    /**
     * Shows the header only on a row the indexer marks as first in its section, titled from the
     * item's upper-cased index text. Every other row hides the header, which also clears it on
     * recycled holders.
     */
    public void showSectionViewIfFirstItem(MyViewHolder holder, ContactItemInterface contactItem, int position) {
        if (indexer.isFirstItemInSection(position)) {
            String sectionTitle = indexer.getSectionTitle(contactItem.getItemForIndex().toUpperCase());
            if (sectionTitle.equalsIgnoreCase("#")) {
                holder.sectionTextView.setText("#");
            } else {
                holder.sectionTextView.setText(sectionTitle);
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

    /**
     * Returns the first phone row found for the contact id, formatted with the country code by
     * DataHelper. It returns an empty string when the provider gives no cursor or no rows, and it
     * closes the cursor on both paths.
     */
    public String getContact(String contactId) {
        // Get the contact's phone number using the contact ID
        ContentResolver contentResolver = context.getContentResolver();
        String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?";
        String[] selectionArgs = {contactId};
        Cursor cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                String contactNumber = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                cursor.close();
                return DataHelper.setUserPhoneNumberWithCountryCode(contactNumber, context);
            }
            cursor.close();
        }
        return "";
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        private final CustomMaterialTextLight txtMobileNumber;
        private final CustomTextViewMedium sectionTextView;
        private final CustomMaterialTextMedium nicknameView;
        private final CircleImageView image;
        private final View infoView;
        private final ImageView imgUser;
        private final ImageView imgFav;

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
}
