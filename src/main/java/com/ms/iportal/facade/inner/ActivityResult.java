/*
 * Turns activity results from the gallery picker, camera, file explorer and code scanner into
 * replies for web content. A reply goes either to a WebView file-chooser callback or to a script
 * run through an IAction. onExec finds the buffer that earlier steps stored on the sender under
 * the same request code, picks a branch by request code, and always drops that buffer at the end.
 * Chosen files are handed back as Uris, uploaded with FileUpload with each callback reported to a
 * named script function, or returned as local paths. escapeJsString escapes text before it goes
 * inside single-quoted script literals.
 */
package com.ms.iportal.facade.inner;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.ValueCallback;

import com.huawei.hms.ml.scan.HmsScan;
import com.ms.asmi.framework.ega.AbstractActivity;
import com.ms.asmi.framework.egi.IAction;
import com.ms.asmi.framework.struct.Attribute;
import com.ms.asmi.framework.util.AlertHelper;
import com.ms.asmi.framework.util.DateSource;
import com.ms.asmi.framework.util.FileUpload;
import com.ms.asmi.framework.util.HashMap;
import com.ms.asmi.framework.util.JsonUtils;
import com.ms.asmi.framework.util.PathUtils;
import com.ms.asmi.framework.util.Validate;
import com.ms.iportal.activity.MainActivity;
import com.ms.iportal.activity.WebViewActivity;
import com.ms.iportal.constant.CApp;
import com.ms.iportal.controls.WebViewFragment;
import com.ms.iportal.facade.AppContext;
import com.ms.iportal.utils.ShareUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ActivityResult {

    /**
     * The sender supplies the buffer and also runs the reply script when it implements IAction.
     * activity stays null for a sender that is neither an Activity nor a WebViewFragment.
     */
    public static void onExec(Object sender,int requestCode,int resultCode,Intent data){
        Activity activity = sender instanceof Activity ? (Activity) sender : null;
        IAction action = sender instanceof IAction ? (IAction) sender : null;
        HashMap buffer = null;

        // For MainActivity the buffer lives on its WebViewFragment. A WebViewFragment sender also
        // supplies its host activity, since a fragment is not itself an Activity.
        if(sender instanceof MainActivity){
            buffer = ((MainActivity)sender).getWebViewFragment() .getBuffer(requestCode);
        }else if(sender instanceof AbstractActivity){
            buffer = ((AbstractActivity)sender).getBuffer(requestCode);
        }else if(sender instanceof WebViewFragment){
            buffer = ((WebViewFragment)sender).getBuffer(requestCode);
            activity =((WebViewFragment)sender).getActivity() ;
        }

        // A missing buffer becomes an empty map, so each key lookup below just misses instead of
        // failing on null.
        buffer = buffer == null ? new HashMap() : buffer;
        try{
            if (CApp.K_RequestCode_1 == requestCode) {//相册单选或多选
                // The picker's selection arrives as the "select_result" string list. With no data,
                // null is passed on to AppContext.
                AppContext.callbackOpenPhoto(activity, data != null ? data.getStringArrayListExtra("select_result") : null, action);
            } else if (CApp.K_RequestCode_2 == requestCode) {//拍摄一张照片
                // The path comes from "a-path", which PermissionResult stored when it launched the
                // camera with that file as the capture output.
                AppContext.callbackMakePhoto(activity, buffer.getString("a-path"), action);
            } else if (CApp.K_RequestCode_2002 == requestCode) {
                // The WebView callback is answered here only for RESULT_OK with data. A cancelled
                // pick leaves the callback in the buffer, so the catch-all after the branches
                // answers it with null.
                if (buffer.containsKey("filePathCallback") && resultCode == Activity.RESULT_OK && data != null) {
                    // A single choice comes back in getData and several choices in getClipData;
                    // either way one Uri array is delivered.
                    if(data.getData() != null){
                        Uri uri = data.getData();
                        // Removing the callback both fetches it and keeps the null reply after the
                        // branches from answering it a second time.
                        ValueCallback<Uri[]> filePathCallback = (ValueCallback<Uri[]>) buffer.remove("filePathCallback");
                        filePathCallback.onReceiveValue(new Uri[]{uri});
                    }else {
                        ClipData clipData = data.getClipData();
                        if(clipData != null){
                            List<Uri> uris = new ArrayList<>();
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                ClipData.Item item = clipData.getItemAt(i);
                                Uri uri = item.getUri();
                                uris.add(uri);
                            }
                            ValueCallback<Uri[]> filePathCallback = (ValueCallback<Uri[]>) buffer.remove("filePathCallback");
                            filePathCallback.onReceiveValue(uris.toArray(new Uri[0]));
                        }
                    }
                }
                // A transcallback name in the buffer asks for a script reply. This block runs on
                // its own, whether or not the file-chooser block above fired.
                if(buffer.containsKey(CApp.K_transcallback)){
                    String transcallback = buffer.getString(CApp.K_transcallback);
                    List<Uri> uris = new ArrayList<>();
                    // With no data the Uri list stays empty, no files are copied and nothing is
                    // sent to the page.
                    if(data != null){
                        if(data.getData() != null){
                            uris.add(data.getData()) ;
                        }else  {
                            ClipData clipData = data.getClipData();
                            if(clipData != null){
                                for (int i = 0; i < clipData.getItemCount(); i++) {
                                    ClipData.Item item = clipData.getItemAt(i);
                                    Uri uri = item.getUri();
                                    uris.add(uri);
                                }
                            }
                        }
                    }

                    Log.i("ActivityResult","1032 uris>>" + uris);
                    List<File> files = new LinkedList<>();
                    List<String> paths = new LinkedList<>();
                    for(Uri uri:uris){
                        // Each content Uri is copied into a cache file by ShareUtils, so
                        // FileUpload and the page work with ordinary file paths.
                        File file = new File(ShareUtils.copyCacheFile(activity,uri)) ;
                        Log.i("ActivityResult","1032 path>>" + file + ">" + file.length());
                        files.add(file);
                        paths.add(file.getAbsolutePath()) ;
                    }
                    if(!Validate.isEmpty(files)){
                        // Uploading is the default; only an explicit false "isUpload" in the
                        // buffer returns the local paths instead.
                        boolean isUpload = buffer.getBoolean("isUpload",true);
                        if(isUpload){
                            HashMap map = new HashMap();
                            // The upload parameters start as a copy of the whole buffer. transcode
                            // defaults to "300200" when "a-ptranscode" is absent, and route comes
                            // from "a-proute".
                            map.putAll(buffer);
                            map.put("transcode",buffer.getString("a-ptranscode","300200"));
                            map.put("route",buffer.getString("a-proute"));
                            // The script is rebuilt for every FileUpload callback. With
                            // transcallback "onUp", pv 50 and no error it reads
                            // window.onUp({...},50,''), where down is given as JSON, or as '' when
                            // down is empty.
                            FileUpload.start(activity, map, files, (down,pv,err)->{
                                String script = "window.&fun(&path,&pv,'&error')"
                                        .replace("&fun", transcallback)
                                        .replace("&path", Validate.isEmpty(down) ? "''" : JsonUtils.map2sjson(down))
                                        .replace("&pv", String.valueOf(pv))
                                        .replace("&error", Validate.isEmpty(err) ? "" : escapeJsString(String.valueOf(err.getMessage())));
                                action.execute(sender,script) ;
                            });
                        }else {
                            // Without upload the page gets the copied cache paths as a JSON list,
                            // with a fixed 1 as the second argument and an empty error string.
                            String script = "window.&fun(&path,1,'')"
                                    .replace("&fun", transcallback)
                                    .replace("&path", Validate.isEmpty(paths) ? "''" : JsonUtils.list2sjson(paths));
                            action.execute(activity, script);
                        }
                    }
                }

            } else if (CApp.K_RequestCode_2003 == requestCode) {
                // "isCBResult" defaults to true, so a scan is reported to the page unless the
                // buffer asks for the scanned link to be opened directly.
                boolean isCBResult = buffer.getBoolean("isCBResult", true);
                Object obj = Validate.isEmpty(data) ? null : data.getParcelableExtra("SCAN_RESULT");
                String code = null;
                // Only an HmsScan extra yields a code. Anything else leaves code null, which is
                // reported below as a failed scan.
                if (obj instanceof HmsScan) {
                    code = ((HmsScan) obj).getOriginalValue();
                }
                if (isCBResult) {
                    // Escaping comes before the empty check. A scan of abc gives
                    // app.scanCode(true,'abc'), and no result gives app.scanCode(false,'').
                    code = code == null ? "" : escapeJsString(code) ;
                    String script = "app.scanCode(&succ,'&code')"
                            .replace("&succ", Validate.isEmpty(code) ? "false" : "true")
                            .replace("&code", code);
                    action.execute(sender, script);
                } else {//直接调用链接
                    // Only values starting with "http" are opened; any other scanned text is
                    // dropped in this mode.
                    if(code != null && code.startsWith("http")){
                        AppContext.openUrlEx(activity,code);
                    }
                }
            }else  {
               // Any other request code goes to the generic handler, which reads the callback name
               // and its data from the returned Intent itself.
               onDefaultActivityResult(activity,data,action);
            }
            // Whatever branch ran, a file-chooser callback still left in the buffer gets null, so
            // the WebView is not left waiting for an answer.
            if(buffer.containsKey("filePathCallback")){
                ValueCallback<Uri[]> filePathCallback = (ValueCallback<Uri[]>) buffer.remove("filePathCallback");
                filePathCallback.onReceiveValue(null);
            }
        }finally {
            // This runs even when a branch throws, so a buffer never carries over to the next
            // request with the same code.
            if(sender instanceof MainActivity){
                ((MainActivity)sender).getWebViewFragment().removeBuffer(requestCode) ;
            }else if(sender instanceof AbstractActivity){
                ((AbstractActivity)sender).removeBuffer(requestCode) ;
            }else if(sender instanceof WebViewFragment){
                ((WebViewFragment)sender).removeBuffer(requestCode) ;
            }

        }

    }

    public static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\') {
                sb.append("\\\\");
            } else if (c == '\'') {
                sb.append("\\'");
            } else if (c == '"') {
                sb.append("\\\"");
            } else if (c < 0x20 || c == 0x2028 || c == 0x2029 || c == '<' || c == '>') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Finishes a gallery pick. The buffer stored under K_RequestCode_1 decides whether the
     * selection goes to a WebView file-chooser callback or to a transcallback script, with or
     * without uploading.
     */
    public static void callbackOpenPhoto(Activity activity,ArrayList<String> paths,IAction callback){
        HashMap buffer = new HashMap() ;
        // Without a WebViewActivity or MainActivity buffer the empty map is kept, so the selection
        // takes the script branch with default settings.
        if(activity instanceof WebViewActivity && ((WebViewActivity)activity).getBuffer(CApp.K_RequestCode_1) != null){
            buffer = ((WebViewActivity)activity).getBuffer(CApp.K_RequestCode_1) ;
        }
        if(activity instanceof MainActivity && ((MainActivity)activity).getWebViewFragment().getBuffer(CApp.K_RequestCode_1) != null){
            buffer = ((MainActivity)activity).getWebViewFragment().getBuffer(CApp.K_RequestCode_1) ;
        }

        if(buffer.containsKey("filePathCallback")){
            ValueCallback<Uri[]> filePathCallback = (ValueCallback<Uri[]>) buffer.remove("filePathCallback");
            // Each selected path becomes a Uri through ShareUtils. An empty or null selection
            // answers the callback with null.
            if(!Validate.isEmpty(paths)){
                List<Uri> uris = new LinkedList<>();
                for(String path:paths){
                    uris.add(ShareUtils.getUriForFile(new File(path))) ;
                }
                filePathCallback.onReceiveValue(uris.toArray(new Uri[0]));
            }else {
                filePathCallback.onReceiveValue(null);
            }
        }else {
            String transcallback = buffer.getString(CApp.K_transcallback);
            if(!Validate.isEmpty(paths)){
                boolean isUpload = buffer.getBoolean("isUpload",true);
                if(isUpload){
                    List<File> files = new LinkedList<>();
                    for(String item:paths){
                        files.add(new File(item)) ;
                    }

                    HashMap map = new HashMap();
                    map.putAll(buffer);
                    map.put("transcode",buffer.getString("a-ptranscode","300200"));
                    map.put("route",buffer.getString("a-proute"));
                    // The upload starts even when no transcallback is set; the name is only
                    // checked before each script is built.
                    FileUpload.start(activity, map, files, (down,pv,err)->{
                        if(!Validate.isEmpty(transcallback)){
                            String script = "window.&fun(&path,&pv,'&error')"
                                    .replace("&fun", transcallback)
                                    .replace("&path", Validate.isEmpty(down) ? "''" : JsonUtils.map2sjson(down))
                                    .replace("&pv", String.valueOf(pv))
                                    .replace("&error", Validate.isEmpty(err) ? "" : err.getMessage());
                            if(!Validate.isEmpty(transcallback)){
                                callback.execute(activity,script) ;
                            }
                        }
                    });
                }else  {
                    // Without upload the page receives the selected paths as given, as a JSON
                    // list.
                    if(!Validate.isEmpty(transcallback)){
                        String script = "window.&fun(&path,1,'')"
                                .replace("&fun", transcallback)
                                .replace("&path", Validate.isEmpty(paths) ? "''" : JsonUtils.list2sjson(paths));
                        callback.execute(activity, script);
                    }
                }
            }
        }
    }

    /**
     * Finishes a camera capture at path. The photo's Uri goes to a file-chooser callback if one is
     * waiting; otherwise the file is uploaded or its path is reported through transcallback. If
     * the file does not exist, a waiting callback gets null and nothing else happens.
     */
    public static void callbackMakePhoto(Activity activity,String path,IAction callback){
        HashMap buffer = new HashMap() ;
        if(activity instanceof WebViewActivity && ((WebViewActivity)activity).getBuffer(CApp.K_RequestCode_2) != null){
            buffer = ((WebViewActivity)activity).getBuffer(CApp.K_RequestCode_2) ;
        }
        if(activity instanceof MainActivity && ((MainActivity)activity).getWebViewFragment().getBuffer(CApp.K_RequestCode_2) != null){
            buffer = ((MainActivity)activity).getWebViewFragment().getBuffer(CApp.K_RequestCode_2) ;
        }
        File file = new File(path) ;
        if(buffer.containsKey("filePathCallback")){
            ValueCallback<Uri[]> filePathCallback = (ValueCallback<Uri[]>) buffer.remove("filePathCallback");
            // An empty path or a file that was never written answers the callback with null.
            if(!Validate.isEmpty(path) && file.exists()){
                filePathCallback.onReceiveValue(new Uri[]{ShareUtils.getUriForFile(new File(path))});
            }else {
                filePathCallback.onReceiveValue(null);
            }
        }else {
            if(file.exists()){
                boolean isUpload = buffer.getBoolean("isUpload",true);
                String transcallback = buffer.getString(CApp.K_transcallback);
                if(isUpload){
                    List<File> files = new LinkedList<>();
                    files.add(file);
                    HashMap map = new HashMap();
                    map.putAll(buffer);
                    map.put("transcode",buffer.getString("a-ptranscode","300200"));
                    map.put("route",buffer.getString("a-proute"));
                    FileUpload.start(activity, map, files, (down,pv,err)->{
                        if(!Validate.isEmpty(transcallback)){
                            String script = "window.&fun(&path,&pv,'&error')"
                                    .replace("&fun", transcallback)
                                    .replace("&path", Validate.isEmpty(down) ? "''" : JsonUtils.map2sjson(down))
                                    .replace("&pv", String.valueOf(pv))
                                    .replace("&error", Validate.isEmpty(err) ? "" : escapeJsString(String.valueOf(err.getMessage())));
                            if(!Validate.isEmpty(transcallback)){
                                callback.execute(activity, script);
                            }
                        }
                    });
                }else {
                    if(!Validate.isEmpty(transcallback)){
                        // Unlike the gallery branch, the single path is placed inside quotes as a
                        // plain string, not as JSON.
                        String script = "window.&fun('&path',1,'')"
                                .replace("&fun", transcallback)
                                .replace("&path", path);
                        callback.execute(activity, script);
                    }
                }
            }
        }

    }

    /**
     * Starts the system camera, writing to a new shared file, and returns that file's absolute
     * path. It returns null after an alert when camera permission is missing or external storage
     * is not mounted. The caller keeps the path so the later result can find the photo.
     */
    public static String startActionCapture(Activity activity,int code){
        boolean ret = AppContext.checkPermission(activity, Manifest.permission.CAMERA);
        if (!ret) {
            AlertHelper.error(activity, "App运行需开通“拍摄”权限，请给予允许.");
            return null;
        }

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            AlertHelper.error(activity, "App外部存储没有装载.");
            return null;
        }

        // The file is named from DateSource's trade date in yyMMddHHmmss form, plus .jpg.
        File file = PathUtils.newFileOfShare(DateSource.getTradedate("yyMMddHHmmss") + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera is given a Uri from ShareUtils rather than the raw file, and writes the image
        // there.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, ShareUtils.getUriForFile(file));
        activity.startActivityForResult(intent, code);
        return file.getAbsolutePath() ;
    }

    /**
     * Generic reply: the Intent becomes an Attribute whose "a-cbdata" map and transcallback name
     * produce a call such as javascript:window.cb(true,window,{...}). A null Attribute or an empty
     * callback name sends nothing.
     */
    public static void onDefaultActivityResult(Object sender,Intent data,IAction action){
        Attribute attribute = AppContext.toAttribute(data);
        if(attribute == null) return;

        Object obj = attribute.getBuffer().get("a-cbdata");
        // A missing "a-cbdata", or one that is not a map, becomes an empty map, which gives {} as
        // the data argument.
        HashMap cbdata = (HashMap) (obj instanceof HashMap ? obj : new HashMap());
        String callback = attribute.getString(CApp.K_transcallback);
        // "a-succ" becomes the first argument, defaulting to false. It is removed so it does not
        // appear again in the data object.
        String succ = cbdata.getString("a-succ","false");
        cbdata.remove("a-succ");
        if (!Validate.isEmpty(callback)) {
            String runScript = "javascript:window.&fun(&succ,window,&data)"
                    .replace("&fun", callback)
                    .replace("&succ", succ)
                    .replace("&data", JsonUtils.map2sjson(cbdata));
            action.execute(sender, runScript);
        }
    }
}
