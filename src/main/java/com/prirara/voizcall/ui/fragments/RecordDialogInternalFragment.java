/*
 * Plays back one call recording in a dialog whose path, phone number, contact image and date come
 * from the argument bundle. The play/pause button drives a MediaPlayer through two flags:
 * initialStage means the player still needs a data source and preparation, and playPause means
 * audio is playing. The first tap sets the source and prepares asynchronously on a worker thread.
 * onPrepared then starts playback and a Handler loop that moves the seek bar and time labels every
 * 10 ms. Completion, error, headset unplug and loss of audio focus clear the flags, so the next
 * tap loads the file again. The headset receiver is registered in onResume and unregistered in
 * onPause, and the player is released 100 ms after teardown through a Timer.
 */
package com.prirara.voizcall.ui.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.textview.MaterialTextView;
import com.prirara.voizcall.R;
import com.prirara.voizcall.app.java.utility.audiofocus.AudioFocusHelper;
import com.prirara.voizcall.app.java.utility.audiofocus.MusicFocusable;
import com.prirara.voizcall.app.java.utility.utils.StaticFunction;
import com.prirara.voizcall.app.java.utility.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own prepared, completion and error listener, and as the callback target for
 * AudioFocusHelper.
 */
public class RecordDialogInternalFragment extends DialogFragment implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MusicFocusable {

    private static final String TAG = "RecordDialogInternalFragment";
    private static final String ARG_TYPE = "data";
    /**
     * The no-argument Handler uses the looper of the thread that creates the fragment. The
     * progress runnable is posted and removed through this one instance.
     */
    private final Handler mHandler = new Handler();
    @BindView(R.id.lnrMain)
    RelativeLayout lnrMain;
    @BindView(R.id.name)
    TextView txtName;
    @BindView(R.id.txt_time)
    TextView txtCurrentTime;
    @BindView(R.id.txt_total_time)
    TextView txtTotaltime;
    @BindView(R.id.txt_date)
    MaterialTextView txt_date;
    @BindView(R.id.mobile)
    TextView mobile;
    @BindView(R.id.img_play_pause)
    ImageView img_play_pause;
    @BindView(R.id.img_user)
    CircleImageView imgUserData;
    @BindView(R.id.seekBar)
    SeekBar seekBar;
    @BindView(R.id.lottie_audio_wave)
    LottieAnimationView lottieAnimationView;
    private Context context;
    private String voiceUrl, callRecorderNumber;
    private Runnable mRunnable;
    private MediaPlayer mediaPlayer;
    /**
     * A fresh instance starts with playPause false and initialStage true, so the first tap always
     * goes through Player.
     */
    private boolean playPause, initialStage = true;
    private AudioFocusHelper mAudioFocusHelper = null;
    private MusicIntentReceiver myReceiver;
    private Bitmap bitmapImage;
    private String callRecordDate;

    public RecordDialogInternalFragment() {
        // Required empty public constructor
    }


    /**
     * All four values go into the argument bundle so they survive the fragment being recreated.
     * The strings are stored as Serializable and read back with String.valueOf.
     */
    public static RecordDialogInternalFragment newInstance(String filePath, String callRecorderNumber, Bitmap bitmap, String callRecordDate) {
        RecordDialogInternalFragment fragment = new RecordDialogInternalFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_TYPE, filePath);
        args.putParcelable("CallBitmapImage", bitmap);
        args.putSerializable("CallRecorderNumber", callRecorderNumber);
        args.putSerializable("CallRecordDate", callRecordDate);
        fragment.setArguments(args);
        return fragment;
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
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The dialog's window is made transparent with no title bar, so only the inflated layout
        // is visible.
        if (getDialog() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            setStyle(STYLE_NO_FRAME, android.R.style.Theme);
        }

        View view = inflater.inflate(R.layout.custom_dialog_record_play, container, false);
        // Fills the @BindView fields through RecordDialogInternalFragment_ViewBinding. This must
        // happen before setData, which touches every bound view.
        ButterKnife.bind(this, view);

        if (getArguments() != null) {

            // String.valueOf on a missing entry returns the text "null" rather than null, so a
            // later empty-string check would not see the value as absent.
            voiceUrl = String.valueOf(getArguments().getSerializable(ARG_TYPE));
            Log.d(TAG, "RecordingVoiceUrl: " + voiceUrl);
            callRecorderNumber = String.valueOf(getArguments().getSerializable("CallRecorderNumber"));
            Log.d(TAG, "CallRecorderNumber: " + callRecorderNumber);
            callRecordDate = String.valueOf(getArguments().getSerializable("CallRecordDate"));
            bitmapImage = getArguments().getParcelable("CallBitmapImage");

        }

        img_play_pause.setOnClickListener(v -> onPlayClick());

        setData();

        return view;
    }

    @SuppressLint("SetTextI18n")
    @SuppressWarnings("ConstantConditions")
    private void setData() {


        // Programmatic setProgress calls from the update loop arrive with fromUser false, so only
        // a drag by the user seeks the player and the loop does not feed back into itself.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mediaPlayer != null && fromUser) {
                    // progress is kept in milliseconds
                    mediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Focus handling is skipped when the fragment is not attached. onPlayClick checks for this
        // null case.
        if (context != null) {
            mAudioFocusHelper = new AudioFocusHelper(context, this);

        }

        //set call date time
        txt_date.setText(StaticFunction.changeDateFormat("dd MMM, yyyy hh:mm a", "dd MMM, yyyy hh:mm a", callRecordDate));

        //set call recording user image
        imgUserData.setImageBitmap(bitmapImage);

        // If the lookup returns the number unchanged, no contact name was found and the second
        // line is hidden. Otherwise the name is shown there.
        if (Utils.setContactNameWithUnknown(context, callRecorderNumber).equals(callRecorderNumber)) {
            mobile.setVisibility(View.GONE);
        } else {
            mobile.setVisibility(View.VISIBLE);
            mobile.setText(Utils.setContactNameWithUnknown(context, callRecorderNumber));
        }

        txtName.setText(Utils.setUserPhoneNumberWithCountry(context, callRecorderNumber));

        txtCurrentTime.setText("00:00");
        txtTotaltime.setText("00:00");
        img_play_pause.setImageResource(R.drawable.ic_play);
        lottieAnimationView.setVisibility(View.GONE);

        // The player is built up front with all three listeners. reset puts it in the Idle state,
        // which setDataSource requires in Player.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.reset();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);

        // Only created here. Registration happens in onResume, which runs after onCreateView, so
        // the receiver already exists when it is registered.
        myReceiver = new MusicIntentReceiver();
    }

    /**
     * State trace: the first tap (playPause false, initialStage true) calls Player. After
     * onPrepared sets playPause true and initialStage false, a tap pauses and clears playPause. A
     * further tap takes the resume branch, because initialStage is still false.
     */
    public void onPlayClick() {

        // Focus is requested on every tap, including taps that pause.
        if (mAudioFocusHelper != null) {
            mAudioFocusHelper.requestFocus();
        }

        // With initialStage true, nothing happens when the path is empty. The button stays idle
        // until a source exists.
        if (!playPause) {
            if (initialStage) {
                if (!Utils.isEmptyString(voiceUrl)) {
                    Player(voiceUrl);
                }
            } else {

                if (mediaPlayer != null) {
                    if (!mediaPlayer.isPlaying()) {
                        // Set the image to pause blue
                        img_play_pause.setImageResource(R.drawable.ic_pause_blue);
                        lottieAnimationView.setVisibility(View.VISIBLE);

                        // Builds a fresh update runnable before start. The previous one was
                        // removed when playback paused.
                        initializeSeekBar();
                        mediaPlayer.start();
                        playPause = true;
                    }
                }
            }
        } else {

            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();

                    // Set the image to play
                    img_play_pause.setImageResource(R.drawable.ic_play);
                    lottieAnimationView.setVisibility(View.GONE);

                    // Stopping the loop on pause freezes the seek bar at the paused position.
                    if (mRunnable != null) {
                        mHandler.removeCallbacks(mRunnable);
                    }

                    playPause = false;
                }
            }
        }
    }

    /**
     * Runs once preparation finishes. If start throws IllegalStateException, both flags return to
     * their initial values, so the next tap prepares again.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {

        try {
            img_play_pause.setImageResource(R.drawable.ic_pause_blue);
            lottieAnimationView.setVisibility(View.VISIBLE);
            mp.start();
            initializeSeekBar();
            playPause = true;
            initialStage = false;
        } catch (IllegalStateException e) {
            playPause = false;
            initialStage = true;
        }
    }

    /**
     * relaxResources sets the field to null after release. This rebuilds a player with the same
     * settings as setData, so Player can run again.
     */
    void createMediaPlayerIfNeeded() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();

            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
        }
    }

    /**
     * Also called after onError, because onError returns false. stop followed by reset returns the
     * player to Idle, so the next Player call can set the source again.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        initialStage = true;
        playPause = false;

        mp.stop();
        mp.reset();
        mHandler.removeCallbacks(mRunnable);

        // Both time labels return to 00:00, and the seek bar to zero, because the next play starts
        // from the beginning.
        seekBar.setProgress(0);
        txtCurrentTime.setText("00:00");
        txtTotaltime.setText("00:00");

        img_play_pause.setImageResource(R.drawable.ic_play);
        lottieAnimationView.setVisibility(View.GONE);

    }

    /**
     * Returning false tells MediaPlayer the error was not handled, so it also calls onCompletion,
     * which resets the player and the UI.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        initialStage = true;
        playPause = false;
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listens for headset plug changes only while the fragment is resumed. onPause unregisters
        // the receiver, so each registration has a matching unregistration.
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);

        if (context != null) {
            context.registerReceiver(myReceiver, filter);
        }
    }

    /**
     * Called on audio focus loss and headset unplug. Playback is paused at once and the player is
     * released after a delay. Because initialStage is set to true, the next tap loads the file
     * from the start into a new player.
     */
    public void onPauseSong() {

        if (mediaPlayer != null) {
            // The release runs 100 ms later on the Timer's own thread. By then the pause below has
            // already been applied.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    relaxResources();
                }
            }, 100);
        }

        initialStage = true;
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                if (mRunnable != null) {
                    mHandler.removeCallbacks(mRunnable);
                }
            }
        }


        playPause = false;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (context != null) {
            context.unregisterReceiver(myReceiver);
        }
    }


    @Override
    public void onGainedAudioFocus() {

    }

    /**
     * When ducking is allowed, playback continues. Any other loss pauses playback and releases the
     * player.
     */
    @Override
    public void onLostAudioFocus(boolean canDuck) {
        if (!canDuck) {
            onPauseSong();
        }
    }

    /**
     * The update loop is stopped first because it writes to views that are about to be destroyed.
     * Only then is the player stopped and its release scheduled.
     */
    @Override
    public void onDestroyView() {
        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
        }

        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }

            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    relaxResources();
                }
            }, 100);
        }

        super.onDestroyView();
    }

    /**
     * Repeats the teardown from onDestroyView. relaxResources checks for null, so a second
     * scheduled run after the field has been cleared does nothing.
     */
    @Override
    public void onDestroy() {
        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
        }

        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }

            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    relaxResources();
                }
            }, 100);
        }

        super.onDestroy();
    }


    /**
     * Frees the player's native resources. Clearing the field makes createMediaPlayerIfNeeded
     * build a new player, and an IllegalStateException from release is ignored.
     */
    void relaxResources() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (IllegalStateException e) {
                //Ignore
            }
        }
    }

    /**
     * Method which updates the SeekBar primary progress by current song playing position
     */
    protected void initializeSeekBar() {
        Log.d("initializeSeekBar", String.valueOf(mediaPlayer.getDuration() * 1000));
        // Scale is ms. A 5000 ms track gives max 5000; position 2500 ms is progress 2500, and
        // dragging there seeks to 2500 ms.
        seekBar.setMax(mediaPlayer.getDuration());


        // Each run reads the current position in milliseconds and formats it, and the total
        // duration, through milliSecondsToTimer. After the player is released the body is skipped,
        // but the loop keeps reposting.
        mRunnable = () -> {
            if (mediaPlayer != null) {
                int mCurrentPosition = mediaPlayer.getCurrentPosition();

                Log.d("initializeSeekBar", String.valueOf(mediaPlayer.getCurrentPosition() * 1000));

                seekBar.setProgress(mCurrentPosition);

                long totalDuration = mediaPlayer.getDuration();
                long currentDuration = mediaPlayer.getCurrentPosition();

                // Update Song Duration
                txtCurrentTime.setText(Utils.milliSecondsToTimer(currentDuration));
                txtTotaltime.setText(Utils.milliSecondsToTimer(totalDuration));
            }

            // Reposts itself every 10 ms, so only removeCallbacks with this runnable stops the
            // loop.
            mHandler.postDelayed(mRunnable, 10);
        };

        // Update progress bar
        mHandler.postDelayed(mRunnable, 10);
    }

    /**
     * setDataSource and prepareAsync run on a new thread. prepareAsync returns at once, and
     * playback begins later in onPrepared.
     */
    private void Player(final String audioUrl) {
        // Sets the data source and starts preparing on a background thread
        new Thread(() -> {
            try {
                createMediaPlayerIfNeeded();


                // The player must be Idle here. A freshly created player, or one that onCompletion
                // has reset, meets this.
                mediaPlayer.setDataSource(audioUrl);
                mediaPlayer.prepareAsync(); // prepare async to not block main thread

            } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
                // A failure only clears playPause and logs. initialStage stays true, so the next
                // tap tries to load the file again.
                playPause = false;
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                playPause = false;
            }
        }).start();
    }

    /**
     * Class that will receive the intent broadcast by the headphone plugging
     */
    private class MusicIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                // A state of 0 means unplugged and pauses playback. 1, meaning plugged, and the
                // default of -1 when the extra is missing are both ignored.
                int state = intent.getIntExtra("state", -1);
                if (state == 0) {
                    onPauseSong();
                }
            }
        }
    }
}
