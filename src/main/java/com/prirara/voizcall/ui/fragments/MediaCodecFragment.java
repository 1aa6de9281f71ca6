/*
 * Shows the codec list returned by MyApp.ep.codecEnum2() as a vertical list whose rows can be
 * reordered by dragging. onCreateView fetches the list and prints its size and each codec's
 * priority. setAdapter then wires a MediaCodecAdapter to an ItemTouchHelper built from
 * ItemMoveCallback. The adapter gets this fragment as its StartDragListener, so a drag it starts
 * comes back through requestDrag to that same helper.
 */
package com.prirara.voizcall.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirara.voizcall.R;
import com.prirara.voizcall.app.MyApp;
import com.prirara.voizcall.app.java.utility.utils.ItemMoveCallback;
import com.prirara.voizcall.app.java.utility.utils.StartDragListener;
import com.prirara.voizcall.ui.adapters.MediaCodecAdapter;

import org.pjsip.pjsua2.CodecInfo;
import org.pjsip.pjsua2.CodecInfoVector2;

public class MediaCodecFragment extends Fragment implements StartDragListener {
    private RecyclerView mRecyclerView;

    private ItemTouchHelper touchHelper;
    private StartDragListener startDragListener;
    /**
     * Stays null when MyApp.ep is null or codecEnum2 throws, and is then passed to the adapter as
     * null.
     */
    private CodecInfoVector2 codecInfoVector;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_media_codec, container, false);
        mRecyclerView = root.findViewById(R.id.rv_media_list);

        if (MyApp.ep != null) {
            try {
                codecInfoVector = MyApp.ep.codecEnum2();
                if (!codecInfoVector.isEmpty()) {
                    System.out.println("Codecs Enabled!!");

                    System.out.println("Number of codecs enabled now: " + codecInfoVector.size());

                    for (int i = 0; i < codecInfoVector.size(); i++) {
                        CodecInfo tempCI = codecInfoVector.get(i);
                        short cPriority = tempCI.getPriority();
                        System.out.println("Codec Priority now is: " + cPriority);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs whether or not the fetch succeeded, so the list view always gets an adapter.
        setAdapter();

        return root;
    }

    public void setAdapter() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setFocusable(false);
        MediaCodecAdapter adapter = new MediaCodecAdapter(codecInfoVector, this);
        ItemTouchHelper.Callback callback = new ItemMoveCallback(adapter);
        // requestDrag uses this helper, so it must not be called before setAdapter has run.
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(mRecyclerView);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void requestDrag(RecyclerView.ViewHolder viewHolder) {
        touchHelper.startDrag(viewHolder);
    }
}
