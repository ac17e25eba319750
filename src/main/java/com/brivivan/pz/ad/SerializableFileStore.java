/*
 * Writes one Serializable object to a named file in the application's files directory and reads it
 * back, using SerializationUtil to convert between objects and bytes. saveObject and loadObject
 * share only the file name, so a load returns what the last save under that name wrote. Neither
 * method lets an exception escape: failures are reported only by a printed stack trace, and
 * loadObject also returns null.
 */
package com.brivivan.pz.ad;

import com.brivivan.pz.BoxApplication;
import com.brivivan.pz.crack.SerializationUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;

public class SerializableFileStore {

    public static <T extends Serializable> void saveObject(String fileName, T beanObject) {
        try {
            File file = new File(BoxApplication.getInstance().getFilesDir(), fileName);
            byte[] serialize = SerializationUtil.serialize(beanObject);
            // A null result from serialize skips the write, leaving any earlier file under that
            // name untouched.
            if (serialize != null) {
                // Opened without append, so each save replaces the whole previous content.
                FileOutputStream outputStream = new FileOutputStream(file);
                outputStream.write(serialize);
                outputStream.flush();
                outputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static <T extends Serializable> T loadObject(String fileName,Class<T> classOfT) {
        T bean = null;
        try {
            File file = new File(BoxApplication.getInstance().getFilesDir(), fileName);
            // A missing file is created empty, so the FileInputStream below does not throw
            // FileNotFoundException; the deserializer then receives a zero-length array.
            if (!file.exists()) {
                file.createNewFile();
            }
            FileInputStream inputStream = new FileInputStream(file);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            // Copies in 1024-byte chunks until read returns -1; for example, a 2500-byte file
            // arrives as 1024, 1024 and 452 bytes.
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
                outputStream.flush();
            }
            bean = SerializationUtil.deserialize(classOfT, outputStream.toByteArray());
            outputStream.close();
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including one thrown by deserialize, yields null, so callers cannot
            // tell an unreadable file from a failed conversion.
            bean = null;
        }
        return bean;
    }
}
