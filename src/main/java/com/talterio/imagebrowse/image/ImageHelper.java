/*
 * Saves a remote file on a background thread and reports the outcome with a toast posted to the
 * main thread. When objectName is "1", the file goes into a folder under external storage and the
 * media scanner is asked to index it. Any other value saves the file in the public Downloads
 * directory. The file name is the last path segment of the URL.
 */
package com.talterio.imagebrowse.image;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.talterio.imagebrowse.download.FileDownload;

import java.io.File;

public class ImageHelper {

  /**
  * 下载文件
  *
  * @param url 下载文件地址
  * @param context
  */
  @TargetApi(14)
  public static void downloadFile(final String url, final Context context, final String objectName) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          // The File is used only to take the last URL segment; for example, ".../a/b/photo" gives
          // "photo".
          File tempFile =new File(url.trim());
          String fileName=tempFile.getName();
          // For URLs with this fixed prefix, ".jpg" is appended, so "photo" becomes "photo.jpg".
          if(url.toLowerCase().startsWith("http://static.example")) {
            fileName += ".jpg";
          }
          FileDownload fileDownload = new FileDownload();
          
          if(objectName.equals("1")) {
            File file = new File(Environment.getExternalStorageDirectory()+"/16HOUR/Image");
            if(!file.exists()){
              // mkdirs also creates any missing parent folders.
              file.mkdirs();
            }
            fileDownload.download(url, file.getPath()+"/"+fileName);
            // A Toast needs a Looper, so it is shown on the main thread's Looper.
            showToast(context, "下载完成,保存路径:"+file.getPath()+"/"+fileName);
            // The scan request makes the saved image visible to other apps; the Downloads branch
            // sends no such request.
            context.sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
                    + file.getPath()+"/"+fileName)));
          } else {
            fileDownload.download(url, Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).getPath()+"/"+fileName);
            showToast(context, "下载完成,保存路径:"+Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).getPath()+"/"+fileName);
          }
        } catch (Exception e) {
          showToast(context, "保存出错！请查看网络连接");
        }
      }
    }).start();
  }

  private static void showToast(final Context context, final String text) {
    // The handler is bound to the main Looper, so worker threads such as the download thread can
    // call this method.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
      }
    });
  }
}
