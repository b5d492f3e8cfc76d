/*
 * Prepares local images for upload and sends them. markUploadFile decodes each selected path into
 * a scaled bitmap, writes it to a local PNG through PhotoUtils and collects the files under the
 * keys "file0", "file1" and so on. uploadFile posts such a map through WebServiceIf and reports
 * the values the server returns. The map's files are cleared through PhotoUtils whether the upload
 * succeeds or fails, before the callback runs.
 */
package com.miritix.k12ter.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONObject;
import com.miritix.k12ter.interfaces.ResultInterface;
import com.miritix.k12ter.interfaces.UploadFileCallBack;
import com.miritix.k12ter.networks.WebServiceIf;
import com.miritix.k12ter.networks.paramear.RequestBody;
import com.miritix.k12ter.util.LoadLocalImg.PhotoUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UploadFileUtil {


    public static void uploadFile(Context mContext,Map<String, File> fileMap, final UploadFileCallBack<List<String>> callBack){
        WebServiceIf.upload_file(mContext, fileMap, new RequestBody(), new ResultInterface<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The "files" field is itself parsed as a JSON object, and every value is read as
                // a string and collected with its key ignored, so the list order follows the
                // object's key iteration.
                JSONObject js = JSONObject.parseObject(response.getString("files"));
                Iterator<String> iterator = js.keySet().iterator();
                List<String> list = new ArrayList<>();
                while (iterator.hasNext()) {
                    final String fileKey = iterator.next();
                    final String img = js.getString(fileKey);
                    list.add(img);

                }
                PhotoUtils.clearMapFiles(fileMap);
                callBack.onSuccess(list);
            }

            @Override
            public void onErrorResponse(JSONObject errorMsg) {
                // The error path also clears the map's files before reporting, and no detail is
                // passed to onError.
                PhotoUtils.clearMapFiles(fileMap);
                callBack.onError();
            }
        });
    }

    /**
     * 将等比缩放等上传服务器
     */
    public static Map<String, File> markUploadFile(List<String> seleImg,int proportion) {

        // Null or empty input returns an empty map.
        Map<String, File> fileMap = new HashMap<String, File>();

        if (seleImg != null && seleImg.size() > 0) {
            for (int i = 0; i < seleImg.size(); i++) {
                try {
                    Bitmap bitmap = PhotoUtils.revitionImageSize(seleImg.get(i));
                    if(bitmap!=null){
                        String fileName = PhotoUtils.saveToLocalPNG(bitmap,proportion);
                        File file = new File(fileName);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        // Keys use the index in seleImg, so a skipped image leaves a gap: with
                        // three paths where the second fails to decode, the keys are file0 and
                        // file2.
                        fileMap.put("file" + i, file);
                    }
                } catch (IOException e) {
                    // An IOException skips only this image; the loop carries on with the rest.
                    e.printStackTrace();
                }
            }
        }
        return fileMap;
    }





    /**
     * 将进行等比缩放和质量压缩的文件上传服务器
     */
    public static Map<String, File> markUploadFile(List<String> seleImg) {

        // Null or empty input returns an empty map here too, and keys follow the same input
        // indices, with gaps for skipped images.
        Map<String, File> fileMap = new HashMap<>();

        if (seleImg != null && seleImg.size() > 0) {
            for (int i = 0; i < seleImg.size(); i++) {
                try {

                    Bitmap bitmap = PhotoUtils.revitionImageSize(seleImg.get(i));
                    if (bitmap != null) {
                        // Unlike the overload above, no proportion is passed, so the saved PNG
                        // depends on saveToLocalPNG's own settings.
                        String fileName = PhotoUtils.saveToLocalPNG(bitmap);
                        File file = new File(fileName);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        fileMap.put("file" + i, file);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return fileMap;
    }


}
