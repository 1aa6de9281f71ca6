/*
 * Renders speed-dial slots through BaseQuickAdapter. Each slot shows its id, the contact name, a
 * formatted number and an avatar, taken from the device contact photo or built from initials.
 * Slots with an empty name are drawn as an unassigned grey star with no number and no remove
 * button. The delete field, set by setDelete, decides whether filled slots show their remove
 * button. Taps on that button reach the adapter's item-child click listener.
 */
package com.prirara.voizcall.ui.adapters;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;

import com.amulyakhare.textdrawable.TextDrawable;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.prirara.voizcall.R;
import com.prirara.voizcall.app.java.utility.model.SpeedDialModel;
import com.prirara.voizcall.app.java.utility.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.List;

public class SpeedDialAdapter extends BaseQuickAdapter<SpeedDialModel, BaseViewHolder> {

    public final List<SpeedDialModel> data;
    private final Context mContext;
    private boolean delete;

    public SpeedDialAdapter(Context context, List<SpeedDialModel> data) {
        super(R.layout.raw_spped_dial, data);
        this.data = data;
        this.mContext = context;
    }

    /**
     * Looks up every contacts row whose NUMBER exactly equals the given string and loads that
     * row's photo URI as a bitmap. When several rows have photos, the last one read wins. When
     * none has a photo, the initially decoded value is returned unchanged.
     */
    public Bitmap getContactsDetails(String phoneNumber) {
        Bitmap photo = BitmapFactory.decodeResource(mContext.getResources(), 0);
        String photoPath;

        ContentResolver cr = mContext.getContentResolver();
        String selection = ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?";
        String[] selectionArgs = {phoneNumber};
        Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, selection, selectionArgs, null);
        while (phones.moveToNext()) {
            photoPath = phones.getString(phones.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
            if (photoPath != null) {
                try {
                    photo = MediaStore.Images.Media.getBitmap(cr, Uri.parse(photoPath));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        phones.close();
        return photo;
    }

    @Override
    protected void convert(BaseViewHolder helper, SpeedDialModel item) {
        TextDrawable drawable;
        helper.setText(R.id.txt_id, item.getId() + "");
        helper.setText(R.id.txt_name, item.getName());
        // Keep only the digits of the number before formatting it
        String mobileNumber1 = Utils.setUserPhoneNumberWithCountry(mContext, item.getNumber().replaceAll("[^0-9]", ""));
        Log.d("printLog", "convert: " + mobileNumber1);
        // An empty name leaves the number blank, even though it was already formatted above.
        if (item.getName().equals("")) {
            helper.setText(R.id.txt_number, "");
        } else {
            helper.setText(R.id.txt_number, mobileNumber1);
        }
        CircleImageView circleImageView = helper.getView(R.id.img_user);
        // Both the photo lookup and the number display use the digits-only form of the stored
        // number. Initials are drawn only when getContactsDetails returns null.
        if (!Utils.isEmptyString(item.getName())) {
            Bitmap contactsDetails = getContactsDetails(item.getNumber().replaceAll("[^0-9]", ""));
            if (contactsDetails != null) {
                circleImageView.setImageBitmap(contactsDetails);
            } else {
                String name = item.getName();
                // Avatar initials are the first character plus the first character of the last
                // word, or the first two characters when there is no space. "Anna Lee" gives "AL"
                // and "Bob" gives "Bo". A one-character name gives that character alone, and
                // empty words (from doubled or leading spaces) are skipped.
                char c = item.getName().charAt(0);
                String c1 = name.length() > 1 ? String.valueOf(name.charAt(1)) : "";
                if (name.contains(" ")) {
                    String[] split = name.split(" ");
                    char c2 = 0;
                    for (String s : split) {
                        if (!s.isEmpty()) c2 = s.charAt(0);
                    }
                    drawable = Utils.name_image(mContext, c + String.valueOf(c2));
                } else {
                    drawable = Utils.name_image(mContext, c + String.valueOf(c1));
                }
                circleImageView.setImageDrawable(drawable);
            }
            // For filled slots, the remove button follows the delete flag.
            helper.setVisible(R.id.img_remove, delete);
        } else {
            circleImageView.setImageResource(R.drawable.ic_star_unchecked_24_grey);
            helper.setVisible(R.id.img_remove, false);
        }
        // Registering img_remove as a child click target lets BaseQuickAdapter pass taps on it to
        // the item-child click listener. The registration happens on every slot, including slots
        // where the button is hidden.
        helper.addOnClickListener(R.id.img_remove);
    }

    /**
     * Only stores the flag. Rows pick it up the next time they are bound, so the caller has to
     * notify the adapter.
     */
    public void setDelete(boolean delete) {
        this.delete = delete;
    }
}
