/*
 * Shows a Dialpad in a dialog during a call. Each tap first gives tone and vibration feedback,
 * then passes the key code and tone to the host activity if the host implements the listener.
 */
package com.prirara.voizcall.app.java.utility.dialpad;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * The in-call key pad: each key sends its key code and DTMF signal (0-9, 10 for *, 11 for #) to
 * the host activity.
 */
public class DtmfDialogFragment extends DialogFragment implements Dialpad.OnDialKeyListener {
    public interface OnDtmfListener {
        void OnDtmf(int keyCode, int signal);
    }

    private OnDtmfListener onDtmfListener;
    private DialingFeedback dialingFeedback;

    public static DtmfDialogFragment newInstance() {
        return new DtmfDialogFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that does not implement OnDtmfListener still gets the feedback, but no signals.
        if (context instanceof OnDtmfListener) {
            onDtmfListener = (OnDtmfListener) context;
        }
        // Passing inCall as true asks for the voice-call stream. That only takes effect if this
        // call is the one that creates the shared tone generator.
        dialingFeedback = new DialingFeedback(requireActivity(), true);
        dialingFeedback.resume();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialpad dialpad = new Dialpad(inflater.getContext());
        dialpad.setOnDialKeyListener(this);
        return dialpad;
    }

    @Override
    public void onTrigger(int keyCode, int dialTone) {
        dialingFeedback.giveFeedback(dialTone);
        if (onDtmfListener != null) {
            onDtmfListener.OnDtmf(keyCode, dialTone);
        }
    }
}
