/*
 * Builds the account settings menu as a list of rows and opens a screen for the tapped row.
 * initCompo first sets a click handler that maps a position to a screen, then fills the rows from
 * three parallel arrays. The "Video" row is left out unless Constants.isVideoPurchase is true, and
 * the click mapping reads that same flag. The Context saved in onAttach is used for the layout
 * manager, the adapter and the intents, and onDetach clears it.
 */
package com.prirara.voizcall.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.prirara.voizcall.R;
import com.prirara.voizcall.app.java.utility.model.AccountModel;
import com.prirara.voizcall.app.java.utility.utils.Constants;
import com.prirara.voizcall.ui.activitites.CommonSettingFeatureActivity;
import com.prirara.voizcall.ui.activitites.SpeedDialActivity;
import com.prirara.voizcall.ui.adapters.AccountSettingMainAdapter;

import java.util.ArrayList;

public class MyAccountFragment extends Fragment {


    private RecyclerView mRecyclerView;
    private Context context;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_my_account, container, false);
        mRecyclerView = root.findViewById(R.id.rv_list);

        initCompo();

        return root;
    }

    private void initCompo() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));

        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {

            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Without the video purchase the "Video" row is hidden, so positions shift by one
                switch (position) {
                    case 0:
                        intentAudioOrVideo("Audio");
                        break;
                    case 1:

                        if (Constants.isVideoPurchase) {
                            intentAudioOrVideo("Video");
                        }else
                            speedDialIntent();

                        break;
                    case 2:

                        if(Constants.isVideoPurchase)
                            speedDialIntent();
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemChildClick(adapter, view, position);

            }

        });

        ArrayList<AccountModel> modelArrayList = new ArrayList<>();
        AccountModel accountModel;
        // Reads descriptionArray and iconArray with the same i, so each needs at least as many
        // entries as titleArray.
        for (int i = 0; i < titleArray.length; i++) {
            accountModel = new AccountModel(titleArray[i], descriptionArray[i], iconArray[i]);
            if (titleArray[i].equals("Video")){
                if (Constants.isVideoPurchase){
                    modelArrayList.add(accountModel);
                }
            }else
                modelArrayList.add(accountModel);
        }

        mRecyclerView.setAdapter(new AccountSettingMainAdapter(context, modelArrayList));

    }

    /**
     * Opens CommonSettingFeatureActivity with the given label ("Audio" or "Video") under the extra
     * "screen_coming_from".
     */
    private void intentAudioOrVideo(String audio) {
        Intent intent = new Intent(context, CommonSettingFeatureActivity.class);
        intent.putExtra("screen_coming_from", audio);
        startActivity(intent);

    }

    private void speedDialIntent()
    {
        Intent intent = new Intent(context, SpeedDialActivity.class);
        startActivity(intent);
    }


    /**
     * Instance fields are set before onCreateView runs, so initCompo can read these arrays
     * although they are declared last.
     */
    private final String[] titleArray = {"Audio", "Video", "Speed Dial",};
    private final String[] descriptionArray = {"Codecs", "Codecs", "Set your favorite contact"};
    private final int[] iconArray = {R.drawable.ic_media_coder, R.drawable.ic_media_coder, R.drawable.selector_white_dialpad, R.drawable.ic_logout};


}
