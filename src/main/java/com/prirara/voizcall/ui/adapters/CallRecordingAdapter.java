/*
 * Lists call recordings, one aa_recording_row per file name in the app's files directory. Each
 * name is split on "_" into a phone number and a date part. The number gives the display name and
 * avatar when both contact permissions are granted. The date part, stripped to digits and colons,
 * is reformatted for display. A tap hands the full file path, number, avatar bitmap and shown date
 * to OnRecordingFileListener, and a long press hands the position and file name to
 * OnDeleteListener.
 */
package com.prirara.voizcall.ui.adapters;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.textview.MaterialTextView;
import com.prirara.voizcall.R;
import com.prirara.voizcall.app.java.utility.utils.StaticFunction;
import com.prirara.voizcall.app.java.utility.utils.Utils;
import com.prirara.voizcall.ui.fragments.CallRecordingFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class CallRecordingAdapter extends RecyclerView.Adapter<CallRecordingAdapter.MyViewHolder> {

    private final Context context;

    /**
     * File names relative to context.getFilesDir(), replaced wholesale by setData.
     */
    private ArrayList<String> recordData;

    private final CallRecordingFragment.OnRecordingFileListener onRecordingFileListener;
    private final CallRecordingFragment.OnDeleteListener onDeleteListener;

    static class MyViewHolder extends RecyclerView.ViewHolder {

        private final TextView txtRecordName;
        private final MaterialTextView txtDate;
        private final CircleImageView imgUser;

        private final LinearLayout llRecording;

        MyViewHolder(View view) {
            super(view);

            txtRecordName = view.findViewById(R.id.txt_record_name);
            txtDate = view.findViewById(R.id.txtDate);
            imgUser = view.findViewById(R.id.img_user);

            llRecording = view.findViewById(R.id.ll_recording);
        }
    }

    public CallRecordingAdapter(FragmentActivity context, ArrayList<String> recordData, CallRecordingFragment.OnRecordingFileListener onRecordingFileListener, CallRecordingFragment.OnDeleteListener onDeleteListener) {
        this.context = context;
        this.recordData = recordData;
        this.onRecordingFileListener = onRecordingFileListener;
        this.onDeleteListener = onDeleteListener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        @SuppressLint("InflateParams")
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_recording_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {

        // Reads the name at the holder's adapter position; a name that is empty or all underscores
        // makes nextToken throw NoSuchElementException.
        String recordName = recordData.get(holder.getAdapterPosition());
        StringTokenizer st = new StringTokenizer(recordName, "_");

        String userName = "Unknown";
        String userNumber = st.nextToken();

        String callRecordDate;
        String displayName;


        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            displayName = Utils.setContactNameWithUnknown(context, userNumber);
            Utils.setUserProfileImage(userNumber, holder.imgUser, context);

        } else {
            displayName = userName;
            Glide.with(context).load(R.drawable.ic_user_defaults).into(holder.imgUser);
        }

        // Without a second token, that is, a name with no "_", neither the title, the date nor the
        // click listeners are set for the row.
        if (st.hasMoreTokens()) {
            callRecordDate = st.nextToken();

            if (callRecordDate != null) {

                // Splits on a literal dot: for "12345_0101.wav", fileParts is {"12345_0101",
                // "wav"}. A name without a dot makes fileParts[1] throw
                // ArrayIndexOutOfBoundsException.
                String[] fileParts = recordName.split("\\.");

                // When the display name is still the placeholder, the number is shown instead;
                // otherwise the contact name is.
                if (displayName.equals(userName))
                    userName = userName.replace("Unknown", userNumber);
                else
                    userName = displayName;


                // replaceAll takes a regular expression, so ".wav" removes any character followed
                // by "wav": "Name.wav" becomes "Name".
                holder.txtRecordName.setText(String.format("%s.%s", userName, fileParts[1]).replaceAll(".wav", "").replaceAll(".mp3", ""));

                // strip the file extension and keep only digits and colons of the date part
                String finalStringDate = callRecordDate.replaceAll(".wav", "").replaceAll(".mp3", "");
                // For a date part "0101.wav" the extension is removed first, leaving "0101", and
                // then every character other than a digit or colon goes.
                String inputDate = finalStringDate.replaceAll("[^0-9:]", "");

                // An empty result skips the formatting, so txtDate is not set for this binding.
                if (!inputDate.equals("")) {

                    String format_date = "MM-dd-yyyy hh:mm a";
                    String required_format = "dd MMM, yyyy hh:mm a";

                    StaticFunction.cLogD("changeDateFormat", Utils.convertDateTime(inputDate));

                    finalStringDate = StaticFunction.changeDateFormat(format_date, required_format, Utils.convertDateTime(inputDate));

                    holder.txtDate.setText(finalStringDate);
                }

                holder.llRecording.setOnClickListener(v -> {

                    String fileName = recordData.get(holder.getAdapterPosition());
                    // Rebuilds the absolute path at tap time from the app's files directory and
                    // the current name.
                    String finalFullPath = context.getFilesDir() + File.separator + fileName;

                    // The date is taken from the view, so it is the formatted text or whatever the
                    // view already showed.
                    final String date = holder.txtDate.getText().toString();

                    // Enables the drawing cache so getDrawingCache returns a bitmap of the avatar
                    // as currently drawn.
                    holder.imgUser.setDrawingCacheEnabled(true);
                    final Bitmap bitmap = holder.imgUser.getDrawingCache();

                    onRecordingFileListener.onClickRecordPlay(finalFullPath, userNumber, bitmap, date);
                });

                holder.llRecording.setOnLongClickListener(v -> {

                    onDeleteListener.onClickDeleteRecord(context, holder.getAdapterPosition(), recordData.get(holder.getAdapterPosition()));
                    // The long press is consumed, so releasing it doesn't also open the player.
                    return true;
                });
            }
        }

    }

    @Override
    public int getItemCount() {
        return recordData.size();
    }

    /**
     * Replaces the list reference without notifying the RecyclerView.
     */
    public void setData(ArrayList<String> recordData) {
        this.recordData = recordData;
    }
}
