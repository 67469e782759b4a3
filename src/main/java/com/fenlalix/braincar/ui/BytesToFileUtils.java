/*
 * Static helpers that move bytes between files and memory. File2byte reads a whole file through a
 * 1 KB buffer into a byte array, and byte2File writes an array to a named file, creating its
 * directory first. Both catch and print I/O errors instead of throwing, so File2byte returns null
 * on failure and byte2File reports nothing to its caller.
 */
package com.fenlalix.braincar.ui;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 二进制转文件类
 */

public class BytesToFileUtils {


    /**
     * 文件转换二进制
     * @param filePath
     * @return
     */
    public static byte[] File2byte(String filePath)
    {
        // Stays null unless the whole read succeeds, which is how a missing or unreadable file
        // shows up to the caller.
        byte[] buffer = null;
        try
        {
            File file = new File(filePath);
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;
            // read returns -1 at end of file; the last chunk may be shorter than 1024, so only n
            // bytes are copied each time.
            while ((n = fis.read(b)) != -1)
            {
                bos.write(b, 0, n);
            }
            fis.close();
            bos.close();
            // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
            // collected bytes.
            buffer = bos.toByteArray();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * 二进制转文件
     *
     * @param buf
     * @param filePath
     * @param fileName
     */
    public static void byte2File(byte[] buf, String filePath, String fileName)
    {
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        try
        {
            File dir = new File(filePath);
            if (!dir.exists())
            {// 判断文件目录是否存在
                // mkdirs also creates any missing parent directories.
                dir.mkdirs();
            }
            // An existing file of that name is overwritten, since FileOutputStream truncates by
            // default.
            File file = new File(filePath + File.separator + fileName);
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(buf);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Closing bos flushes its buffered bytes into fos before fos is closed; each close has
            // its own catch so one failure does not skip the other.
            if (bos != null)
            {
                try
                {
                    bos.close();
                }
                catch (IOException e1)
                {
                    e1.printStackTrace();
                }
            }
            if (fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (IOException e1)
                {
                    e1.printStackTrace();
                }
            }
        }
    }

}
