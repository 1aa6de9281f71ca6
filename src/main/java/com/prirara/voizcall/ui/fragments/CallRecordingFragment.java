/*
 * Lists audio recordings kept in the app's internal files directory and lets the user play or
 * delete them, but only while Constants.isRecordingPurchase is set; otherwise a purchase prompt
 * takes their place. configureRecording picks between the two layouts and wires the listeners, and
 * setRecordingData rescans the directory into recordData, which feeds CallRecordingAdapter. Both
 * delete dialogs remove files from disk and then refresh that same list. Two broadcast receivers
 * tie in other screens: one reruns configureRecording, the other rescans on a contact refresh.
 */
package com.prirara.voizcall.ui.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textview.MaterialTextView;
import com.prirara.voizcall.R;
import com.prirara.voizcall.app.java.utility.fontstyle.CustomMaterialTextLight;
import com.prirara.voizcall.app.java.utility.fontstyle.CustomMaterialTextMedium;
import com.prirara.voizcall.app.java.utility.utils.Constants;
import com.prirara.voizcall.ui.adapters.CallRecordingAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;
import java.util.StringTokenizer;

public class CallRecordingFragment extends Fragment {
    /**
     * Rebuilt by every setRecordingData call; the delete dialogs reuse the existing one through
     * setData instead.
     */
    private CallRecordingAdapter callRecordingAdapter;
    /**
     * File names in the order shown, which is the reverse of listFiles order. The single delete
     * indexes into it by adapter position, so the two must stay in step.
     */
    private ArrayList<String> recordData;
    /**
     * Non-null only between onAttach and onDetach. File access and both dialogs depend on it.
     */
    private Context context;
    private RecyclerView recyclerView;
    private TextView txtNoRecordings;
    private ImageView imgDeleteRecordings;


    public static final String TAG = "Recordings";

    private SwipeRefreshLayout refreshLayout;

    private RelativeLayout rlRecordingPurchase;
    private RelativeLayout rlRecordingNotPurchase;

    private MaterialTextView txtPurchaseTitle;
    private MaterialTextView txtPurchaseSubTitle;
    private MaterialTextView txtPurchase;
    /**
     * True only while contactRefreshReceiver is registered. It stops configureRecording from
     * registering twice when it reruns, and lets onDestroyView unregister only what was
     * registered.
     */
    private boolean contactRefreshRegistered;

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

    /** The receivers registered with the view go with it. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() != null) {
            // unregisterReceiver needs the same receiver instance that was registered; the
            // receivers are final fields, so the same objects are passed both times.
            getActivity().unregisterReceiver(recordingPurchaseRefreshReceiver);
            if (contactRefreshRegistered)
                getActivity().unregisterReceiver(contactRefreshReceiver);
        }
        contactRefreshRegistered = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rescans on every resume, whatever the purchase flag, so the list reflects the directory
        // as it is now.
        setRecordingData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragments_recording, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        txtNoRecordings = view.findViewById(R.id.txt_no_recordings);
        imgDeleteRecordings = view.findViewById(R.id.img_delete_recordings);
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        rlRecordingPurchase = view.findViewById(R.id.rl_recording_purchase);
        rlRecordingNotPurchase = view.findViewById(R.id.rl_recording_not_purchase);
        txtPurchaseTitle = view.findViewById(R.id.txt_purchase_title);
        txtPurchaseSubTitle = view.findViewById(R.id.txt_purchase_sub_title);
        txtPurchase = view.findViewById(R.id.txt_purchase);

        // This receiver is registered for every view, purchased or not, because it is what reruns
        // configureRecording when the purchase broadcast arrives.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.prirara.voizcallrecording.purchase.refresh");
        if (getActivity() != null)
            getActivity().registerReceiver(recordingPurchaseRefreshReceiver, intentFilter);

        configureRecording();

        return view;
    }

    /**
     * Can run more than once for one view: from onCreateView and from the purchase receiver. Each
     * run reapplies the layout choice from the current flag and sets the listeners again.
     */
    private void configureRecording() {

        if (Constants.isRecordingPurchase) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.prirara.voizcallcontact.refresh");
            if (getActivity() != null && !contactRefreshRegistered) {
                getActivity().registerReceiver(contactRefreshReceiver, intentFilter);
                contactRefreshRegistered = true;
            }

            rlRecordingPurchase.setVisibility(View.VISIBLE);
            rlRecordingNotPurchase.setVisibility(View.GONE);

            imgDeleteRecordings.setOnClickListener(view -> CustomDialogAllDelete());
            // setRefreshing(false) at the end of setRecordingData stops this spinner.
            refreshLayout.setOnRefreshListener(() -> {
                refreshLayout.setRefreshing(true);
                setRecordingData();
            });

            setRecordingData();

        } else {
            rlRecordingPurchase.setVisibility(View.GONE);
            rlRecordingNotPurchase.setVisibility(View.VISIBLE);

            txtPurchaseTitle.setText(getString(R.string.purchase_recording_plan));
            txtPurchaseSubTitle.setText(getString(R.string.to_enable_recording_feature_you_need_to_purchase_a_recording_plan_would_you_like_to_proceed_with_the_purchase_flow));

            // This button does not start a purchase itself. It sends
            // "com.prirara.voizcalltab.refresh" for a receiver elsewhere to act on.
            txtPurchase.setOnClickListener(view -> {
                Intent intent = new Intent();
                intent.setAction("com.prirara.voizcalltab.refresh");
                if (getActivity() != null) getActivity().sendBroadcast(intent);
            });
        }

    }

    public interface OnRecordingFileListener {
        void onClickRecordPlay(String filePath, String callNumber, Bitmap thumbnail, String recordDate);
    }

    /**
     * Opens the playback dialog for a tapped recording. Nothing opens when the fragment has no
     * activity.
     */
    private final OnRecordingFileListener onRecordingFileListener = (filePath, callNumber, thumbnail, recordDate) -> {
        if (getActivity() != null) {
            RecordDialogInternalFragment.newInstance(filePath, callNumber, thumbnail, recordDate).show(getActivity().getSupportFragmentManager(), "dialog");
        }
    };


    public interface OnDeleteListener {
        void onClickDeleteRecord(Context context, int position, String recordData);
    }

    /**
     * The context argument is ignored; position and name go straight to the confirmation dialog.
     */
    private final OnDeleteListener onDeleteListener = (context, position, recordData) -> CustomDialogSingleDeleteRecord(position, recordData);


    /**
     * Returns true when the first n characters are all digits, and true for n of 0. Callers pass
     * the token's own length, so the whole token is checked: "5551234" passes and "rec5" fails. An
     * n beyond str's length throws StringIndexOutOfBoundsException.
     */
    public boolean onlyDigits(String str, int n) {
        for (int i = 0; i < n; i++) {
            if (!Character.isDigit(str.charAt(i)))
                return false;
        }
        return true;
    }

    /**
     * Builds a fresh list, layout manager and adapter on each call. A file is listed only if its
     * name contains wav or mp3, its part before the first underscore is all digits, and its text
     * between the first and second dot is exactly wav or mp3. For example, "5551234_in.mp3" splits
     * into ["5551234_in", "mp3"] and is listed, while "5551234_in.tmp.mp3" yields "tmp" and is
     * skipped.
     */
    public void setRecordingData() {
        recordData = new ArrayList<>();
        File[] file = getFilesListFromFolder();
        String newFileType;

        if (file != null) {
            if (file.length != 0) {
                for (File files : file) {
                    String fileName = files.getName();
                    // contains is only a loose first filter. Names such as "wavy.txt" pass it and
                    // are then decided by the digit and extension checks below.
                    if (fileName.contains("wav") || fileName.contains("mp3")) {
                        String inputString = files.getName();
                        // StringTokenizer skips leading underscores, so "_123.wav" yields the
                        // token "123.wav", which is not all digits.
                        StringTokenizer tokens = new StringTokenizer(inputString, "_");
                        String num = tokens.nextToken();
                        if (onlyDigits(num, num.length())) {
                            String[] arrOfStr = files.getName().split("\\.");
                            newFileType = arrOfStr[1];
                            System.out.println(files.getName());
                            Log.d("printLog", "newFileType" + newFileType);
                            if (newFileType != null) {
                                if (newFileType.equals("wav") || newFileType.equals("mp3")) {
                                    isRecordingFound(true);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    recordData.add(files.getName());
                                }
                            }
                        } else {
                            isRecordingFound(false);
                        }
                    } else {
                        if (recordData.size() > 0) {
                            isRecordingFound(true);
                        } else {
                            isRecordingFound(false);
                        }
                    }
                }
                // listFiles guarantees no particular order, so this only reverses whatever order
                // the file system returned.
                Collections.reverse(recordData);
                Log.d("printLog", "setRecordingData: " + recordData.toString());
                callRecordingAdapter = new CallRecordingAdapter(getActivity(), recordData, onRecordingFileListener, onDeleteListener);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(callRecordingAdapter);
            } else {
                isRecordingFound(false);
            }
        } else {
            isRecordingFound(false);
        }
        refreshLayout.setRefreshing(false);
    }

    /**
     * true hides the no-recordings text and shows the delete-all icon; false does the opposite.
     */
    private void isRecordingFound(boolean isBoolean) {
        if (isBoolean) {
            txtNoRecordings.setVisibility(View.GONE);
            imgDeleteRecordings.setVisibility(View.VISIBLE);
        } else {
            txtNoRecordings.setVisibility(View.VISIBLE);
            imgDeleteRecordings.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null when detached, and listFiles itself returns null if the path is not a readable
     * directory. Callers treat both cases like having no files.
     */
    private File[] getFilesListFromFolder() {
        if (context != null) {
            File directory = new File(context.getFilesDir() + "");
            System.out.println("File path" + directory.getAbsolutePath());
            return directory.listFiles();
        } else return null;
    }

    /**
     * Joins lines with no separator, so a file holding "a" and "b" on two lines returns "ab".
     * Returns an empty string when detached; a missing file throws FileNotFoundException.
     */
    public String readFromFile(String fileName) throws IOException {
        if (context != null) {
            File myFile = new File(context.getFilesDir(), fileName);
            FileInputStream fIn = new FileInputStream(myFile);
            BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
            StringBuilder aDataRow = new StringBuilder();
            String line;
            while ((line = myReader.readLine()) != null) {
                aDataRow.append(line);
            }
            fIn.close();
            return aDataRow.toString();
        } else return "";
    }

    //___________________________________Dialogs______________________________________________
    public void CustomDialogAllDelete() {

        // Uses the same layout as the single delete dialog, with its own title and text. Tapping
        // outside cannot dismiss it; only the yes or no buttons can.
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.custom_dialog_for_call_history_record);
        dialog.setCanceledOnTouchOutside(false);
        Objects.requireNonNull(dialog.getWindow()).setDimAmount(0.8f);
        // The transparent window background leaves only the layout's drawn content visible over
        // the 0.8 dim.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LinearLayout yes = dialog.findViewById(R.id.ll_all_delete_yes);
        LinearLayout no = dialog.findViewById(R.id.ll_all_delete_no);

        CustomMaterialTextMedium dialogTitle = dialog.findViewById(R.id.txt_dialog_title);
        CustomMaterialTextLight dialogDescription = dialog.findViewById(R.id.txt_dailog_description);

        dialogTitle.setText(getString(R.string.delete_all_call_recordings));
        dialogDescription.setText(getString(R.string.are_you_sure_you_want_to_delete_all_calls_recording));

        // Deletes every file that passes the same name checks as setRecordingData and leaves any
        // other file in place. recordData is cleared and never refilled here, so the adapter ends
        // up with an empty list.
        yes.setOnClickListener(view -> {
            dialog.dismiss();
            File[] file = getFilesListFromFolder();
            String newFileType;

            if (file != null) {
                // An empty directory falls through with no change to the list or the placeholder.
                if (file.length != 0) {
                    recordData.clear();
                    for (File files : file) {
                        String fileName = files.getName();
                        if (fileName.contains("wav") || fileName.contains("mp3")) {
                            String inputString = files.getName();
                            StringTokenizer tokens = new StringTokenizer(inputString, "_");
                            String num = tokens.nextToken();
                            if (onlyDigits(num, num.length())) {
                                String[] arrOfStr = files.getName().split("\\.");
                                newFileType = arrOfStr[1];
                                System.out.println(files.getName());
                                Log.d("printLog", "newFileType" + newFileType);
                                if (newFileType != null) {
                                    if (newFileType.equals("wav") || newFileType.equals("mp3")) {
                                        if (context != null) {
                                            // The path is rebuilt from the files directory and the
                                            // bare name, which names the same file as files.
                                            String filePath = context.getFilesDir() + File.separator + fileName;
                                            File fileDelete = new File(filePath);
                                            boolean result = fileDelete.delete();
                                            isRecordingFound(false);
                                            recyclerView.setVisibility(View.GONE);
                                            imgDeleteRecordings.setVisibility(View.GONE);
                                            System.out.println("delete status" + result);
                                        }
                                    }
                                }
                            }
                        } else {
                            if (recordData.size() > 0) {
                                isRecordingFound(true);
                            } else {
                                isRecordingFound(false);
                            }
                        }
                    }
                    Collections.reverse(recordData);
                    // Reversing the empty list changes nothing; the adapter is then told that the
                    // whole data set changed.
                    callRecordingAdapter.setData(recordData);
                    callRecordingAdapter.notifyDataSetChanged();
                }
            } else {
                isRecordingFound(false);
            }
        });

        no.setOnClickListener(view -> dialog.dismiss());
        dialog.show();
    }

    public void CustomDialogSingleDeleteRecord(int position, String value) {
        // value only fills the confirmation text; the file removed is the one at position in
        // recordData.
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.custom_dialog_for_call_history_record);
        dialog.setCanceledOnTouchOutside(false);
        Objects.requireNonNull(dialog.getWindow()).setDimAmount(0.8f);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LinearLayout yes = dialog.findViewById(R.id.ll_all_delete_yes);
        LinearLayout no = dialog.findViewById(R.id.ll_all_delete_no);

        CustomMaterialTextMedium dialogTitle = dialog.findViewById(R.id.txt_dialog_title);
        CustomMaterialTextLight dialogDescription = dialog.findViewById(R.id.txt_dailog_description);

        dialogTitle.setText(getString(R.string.delete_call_recording));
        dialogDescription.setText(getString(R.string.are_you_sure_you_want_to_delete) + value + getString(R.string.call_recording));

        yes.setOnClickListener(view -> {
            dialog.dismiss();
            // position comes from the adapter, so this relies on recordData still holding the list
            // the adapter was showing.
            String fileNameDelete = recordData.get(position);
            if (context != null) {
                String filePath = context.getFilesDir() + File.separator + fileNameDelete;
                File fileDelete = new File(filePath);
                boolean b = fileDelete.delete();

                System.out.println("file delete status " + b);

                // After the delete, the directory is rescanned with the same rules as
                // setRecordingData, and the existing adapter gets the rebuilt list.
                File[] file = getFilesListFromFolder();
                String newFileType;

                if (file != null) {
                    if (file.length != 0) {
                        recordData.clear();
                        for (File files : file) {
                            String fileName = files.getName();
                            if (fileName.contains("wav") || fileName.contains("mp3")) {
                                String inputString = files.getName();
                                StringTokenizer tokens = new StringTokenizer(inputString, "_");
                                String num = tokens.nextToken();
                                if (onlyDigits(num, num.length())) {
                                    String[] arrOfStr = files.getName().split("\\.");
                                    newFileType = arrOfStr[1];

                                    System.out.println(files.getName());
                                    Log.d("printLog", "newFileType" + newFileType);

                                    if (newFileType != null) {
                                        if (newFileType.equals("wav") || newFileType.equals("mp3")) {
                                            isRecordingFound(true);
                                            recyclerView.setVisibility(View.VISIBLE);
                                            recordData.add(files.getName());
                                        }
                                    }
                                } else {
                                    isRecordingFound(false);
                                }
                            } else {
                                if (recordData.size() > 0) {
                                    isRecordingFound(true);
                                } else {
                                    isRecordingFound(false);
                                }
                            }

                        }
                        Collections.reverse(recordData);
                        callRecordingAdapter.setData(recordData);
                        callRecordingAdapter.notifyDataSetChanged();
                    } else {
                        // An empty directory hides the list, the delete icon and any remaining
                        // rows.
                        isRecordingFound(false);
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            }
        });
        no.setOnClickListener(view -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Rescans only if the purchase flag is still set when the broadcast arrives.
     */
    private final BroadcastReceiver contactRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Objects.equals(action, "com.prirara.voizcallcontact.refresh") && Constants.isRecordingPurchase) {
                setRecordingData();
            }
        }
    };

    /**
     * Reruns configureRecording so the screen switches between the purchase prompt and the
     * recording list according to the flag's current value.
     */
    private final BroadcastReceiver recordingPurchaseRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Objects.equals(action, "com.prirara.voizcallrecording.purchase.refresh")) {
                configureRecording();
            }
        }
    };
}
