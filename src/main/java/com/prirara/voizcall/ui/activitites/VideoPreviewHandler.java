/*
 * Feeds the camera preview of the most recent call into a TextureView. When the texture becomes
 * available or changes size, a Surface is wrapped around it and passed to updateVideoPreview. That
 * method starts the latest call's vidPrev with this surface as its window, but only when the call,
 * its vidWin and its vidPrev all exist and videoPreviewActive is true; when the flag is false, it
 * stops the preview of the call it last started. That call is kept in myCall, so
 * onSurfaceTextureDestroyed can stop its preview after releasing the surface.
 */
package com.prirara.voizcall.ui.activitites;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import com.prirara.voizcall.app.MyCall;
import com.prirara.voizcall.app.java.utility.backgroundservice.VoizCallDialerService;
import com.prirara.voizcall.app.java.utility.utils.StaticFunction;

import org.pjsip.pjsua2.VideoPreviewOpParam;
import org.pjsip.pjsua2.VideoWindowHandle;

class VideoPreviewHandler implements TextureView.SurfaceTextureListener {
    private static final String TAG = "VideoPreviewHandler";
    public boolean videoPreviewActive = true;
    public Surface surfacePreview = null;
    private MyCall myCall = null;

    public void updateVideoPreview(Surface surface) throws Exception {

        surfacePreview = surface;

        // The latest call is taken at position numberOfCall - 1, so with numberOfCall at 1 this is
        // the first entry.
        if (VoizCallDialerService.listOfCalls.get(VoizCallDialerService.numberOfCall - 1) != null) {
            if (VoizCallDialerService.listOfCalls.get(VoizCallDialerService.numberOfCall - 1).vidWin != null) {
                if (VoizCallDialerService.listOfCalls.get(VoizCallDialerService.numberOfCall - 1).vidPrev != null) {
                    if (videoPreviewActive) {
                        VideoWindowHandle winH = new VideoWindowHandle();
                        winH.getHandle().setWindow(surface);
                        VideoPreviewOpParam previewParam = new VideoPreviewOpParam();
                        previewParam.setWindow(winH);
                        myCall = VoizCallDialerService.listOfCalls.get(VoizCallDialerService.numberOfCall - 1);
                        VoizCallDialerService.listOfCalls.get(VoizCallDialerService.numberOfCall - 1).vidPrev.start(previewParam);
                    } else {
                        if (myCall != null) {
                            if (myCall.vidPrev != null)
                                myCall.vidPrev.stop();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        StaticFunction.cLogD("onSurfaceTexturePreview", "onSurfaceTextureAvailable");
        surfacePreview = new Surface(surface);
        try {

            updateVideoPreview(surfacePreview);
        } catch (Exception e) {
            // Any failure is logged without its message and otherwise ignored, so the preview
            // simply stays off.
            StaticFunction.cLogE(TAG, "Exception");
        }
    }


    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        StaticFunction.cLogD("onSurfaceTexturePreview", "onSurfaceTextureSizeChanged");
        // The old Surface is released before it is replaced, so only one Surface wraps the texture
        // at a time.
        if (surfacePreview != null)
            surfacePreview.release();
        surfacePreview = new Surface(surface);

        try {
            updateVideoPreview(surfacePreview);
        } catch (Exception e) {
            StaticFunction.cLogE(TAG, "Exception");
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        StaticFunction.cLogD("onSurfaceTexturePreview", "onSurfaceTextureDestroyed");
        if (surfacePreview != null) {
            surfacePreview.release();
            surfacePreview = null;

        }
        try {
            if (myCall != null) {
                if (myCall.vidPrev != null)
                    myCall.vidPrev.stop();
            }
        } catch (Exception exc) {
            System.out.println(exc.getMessage());
        }
        // Returning true tells the TextureView that nothing renders into the texture afterwards,
        // so it can release the texture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
