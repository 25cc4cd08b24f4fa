package com.renlarel.webapp.plugins.face.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileService {
    // 最后保存的文件路径
    public static String filepath;

    /** 保存到SD卡: writes data to renlarel/name on external storage and keeps its path. */
    public static void saveFileToSdcard(String name, byte[] data) {
        File dir = new File(Environment.getExternalStorageDirectory(), "renlarel");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            filepath = file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
