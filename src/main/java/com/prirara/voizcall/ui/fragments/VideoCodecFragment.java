/*
 * Lists the video codecs reported by the pjsua2 endpoint held in MyApp.ep and lets the user
 * reorder them by dragging. onCreateView enumerates the codecs with videoCodecEnum2 and logs their
 * count and priorities, then setAdapter binds them to a VideoCodecAdapter. The adapter calls
 * requestDrag, which starts a drag on the ItemTouchHelper built with ItemMoveCallback. If the
 * endpoint is null or enumeration throws, codecInfoVector stays null and the adapter receives
 * null.
 */
package com.prirara.voizcall.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirara.voizcall.R;
import com.prirara.voizcall.app.MyApp;
import com.prirara.voizcall.app.java.utility.utils.ItemMoveCallback;
import com.prirara.voizcall.app.java.utility.utils.StartDragListener;
import com.prirara.voizcall.ui.adapters.VideoCodecAdapter;

import org.pjsip.pjsua2.CodecInfo;
import org.pjsip.pjsua2.CodecInfoVector2;

public class VideoCodecFragment extends Fragment implements StartDragListener {

    private Context context;
    private RecyclerView mRecyclerView;
    private CodecInfoVector2 codecInfoVector;
    /**
     * Created in setAdapter; requestDrag depends on it, so setAdapter must run before any drag
     * starts.
     */
    private ItemTouchHelper touchHelper;

    public VideoCodecFragment() {
        // Required empty public constructor
    }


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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_video_codec, container, false);
        mRecyclerView = v.findViewById(R.id.rv_video_list);

        // Skips enumeration when the endpoint is not yet created, so setAdapter still runs, with a
        // null vector.
        if (MyApp.ep != null) {
            try {
                codecInfoVector = MyApp.ep.videoCodecEnum2();
                if (!codecInfoVector.isEmpty()) {
                    System.out.println("Codecs Enabled!!");
                    System.out.println("Number of codecs enabled now: " + codecInfoVector.size());
                    for (int i = 0; i < codecInfoVector.size(); i++) {
                        CodecInfo codecInfo = codecInfoVector.get(i);
                        System.out.println("Codec Priority now is: " + codecInfo.getPriority());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setAdapter();
        return v;
    }

    public void setAdapter() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setFocusable(false);

        VideoCodecAdapter videoCodecAdapter = new VideoCodecAdapter(codecInfoVector, this);
        ItemMoveCallback mCallback = new ItemMoveCallback(videoCodecAdapter);
        // The touch helper wraps ItemMoveCallback around the same adapter instance, so drag moves
        // are routed to that adapter.
        touchHelper = new ItemTouchHelper(mCallback);
        touchHelper.attachToRecyclerView(mRecyclerView);
        mRecyclerView.setAdapter(videoCodecAdapter);
    }

    @Override
    public void requestDrag(RecyclerView.ViewHolder viewHolder) {
        touchHelper.startDrag(viewHolder);
    }
}
