/*
 * Decodes a base64 invitation image into a Bitmap on a background daemon task, and can save that
 * bitmap as a JPEG and add it to the system gallery. Callers set the base64 text first, then call
 * decodeImage, then wait for RedPacketInvitationPicDecodeCompleteEvent before reading getPicBitmap
 * or saving. savePicToGalley reads the bitmap from the instance registered as
 * "invitation_image_data_manager", so the decode must have run on that registered instance.
 */
package com.caldevio.kada.module.recharge;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.android.thread.IThread;
import com.caldevio.kada.Dirs;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.RedPacketInvitationPicDecodeCompleteEvent;
import com.caldevio.kada.main.utils.Base64Utils;
import com.caldevio.kada.main.utils.BitmapUtils;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.logger.LogHelper;

import java.io.File;
import java.io.FileNotFoundException;

public class InvitationImageDataManager {

    /**
     * The directory comes from Dirs.getPosterSavePath() with a trailing separator and is fixed at
     * construction. It is joined with invitationFileSaveName, so every save targets the same path.
     */
    private String invitationFileSavePath = Dirs.getPosterSavePath() + File.separator;
    private String invitationFileSaveName = "invitation_poster.jpg";

    public void setImageBase64Data(String imageBase64Data) {
        this.imageBase64Data = imageBase64Data;
    }

    public Bitmap getPicBitmap() {
        return picBitmap;
    }

    private String imageBase64Data;
    private Bitmap picBitmap;

    /**
     * 解码邀请图片到bitmap
     */
    public void decodeImage(){
        // Decoding runs on a daemon task from the "thread_service" service, so picBitmap is
        // written off the calling thread and is only meaningful after the completion event.
        IThread decodeThread = (IThread) ServiceProxyFactory.getProxy().getService("thread_service");
        decodeThread.postDaemonTask(decodeImageRunnable, "decodeImageJob");
    }

    Runnable decodeImageRunnable = new Runnable() {
        @Override
        public void run() {
            // imageBase64Data is read when the task runs, not when decodeImage is called, so a
            // setImageBase64Data made before the task starts changes what gets decoded.
            byte[] data = Base64Utils.decode(imageBase64Data);
            picBitmap = BitmapUtils.decodeBytesToScreen(data);
            // Fired after picBitmap is assigned, whatever decodeBytesToScreen returned, so handlers
            // should still check the bitmap for null.
            EventCenter.fireEvent(new RedPacketInvitationPicDecodeCompleteEvent());
        }
    };

    /**
     * 保存邀请图片到相册
     * @param context
     */
    public void savePicToGalley(Context context){
        InvitationImageDataManager imageDataManager = (InvitationImageDataManager) ServiceProxyFactory.getProxy().getService("invitation_image_data_manager");
        File file = BitmapUtils.saveBitmapFile(imageDataManager.getPicBitmap(), invitationFileSavePath + invitationFileSaveName);

        try {
            // If the file cannot be found, the trace is logged and the method returns before the
            // scan broadcast and the success toast.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), invitationFileSaveName, null);
        } catch (FileNotFoundException e) {
            LogHelper.printStackTrace(e);
            return;
        }
        // 最后通知图库更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        ToastUtils.showToast("图片已保存至相册");
    }

}
