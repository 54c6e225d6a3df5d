/*
 * Reads and writes whole files for the app: text or bytes from bundled assets, text from an
 * ordinary file, and text or bytes written to a path. Each method opens its own streams and closes
 * them in a finally block. I/O errors are only printed as stack traces, so callers get no
 * exception and must judge success from the return value or from the file itself. No state is
 * shared between the methods.
 */
package com.fenbebex.boost.clean.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetsUtils {

    /**
     * Replaces the whole content of the file at path with data. The parent directory and the file
     * are created first when absent, and FileWriter opened without append truncates any earlier
     * text.
     */
    public static void write(final String path, final String data) {
        final File file = new File(path);
        final File dir = file.getParentFile();
        if (!dir.exists()) {
            dir.mkdir();
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (final IOException ex) {
                ex.printStackTrace();
            }
        }
        BufferedWriter output = null;
        try {
            output = new BufferedWriter(new FileWriter(path));
            output.write(data);
        } catch (final Exception ex) {
            ex.printStackTrace();
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (final IOException e) {
                }
            }
        }
    }

    /**
     * Copies the named asset into the app's internal files directory under the same name,
     * overwriting any file already there. It moves the data in 1024-byte chunks until read returns
     * -1.
     */
    public static void copyAssetFile(Context context, String fileName) {

        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = context.getAssets().open(fileName);
            outputStream = new FileOutputStream(context.getFilesDir() + "/" + fileName);
            byte[] buffer = new byte[1024];
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the asset's text with a newline character appended after every line read, so a last
     * line without one still gains it and CR-LF endings become plain newlines. On an I/O error it
     * returns the text read so far, which is empty if opening the asset failed.
     */
    public static String getAssetsFileString(Context context, String fileName) {
        StringBuilder buf = new StringBuilder();
        AssetManager manager = context.getAssets();
        BufferedReader bf = null;
        try {
            bf = new BufferedReader(new InputStreamReader(manager.open(fileName)));
            String line;
            while ((line = bf.readLine()) != null) {
                buf.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bf != null) {
                    bf.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return buf.toString();
    }

    /**
     * Same line-by-line read as the asset version, but from an ordinary file. A missing file makes
     * the FileInputStream constructor throw FileNotFoundException, which is an IOException, so the
     * result is then the empty string.
     */
    public static String getFileString(File file) {
        StringBuilder buf = new StringBuilder();

        BufferedReader bf = null;
        try {
            bf = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line;
            while ((line = bf.readLine()) != null) {
                buf.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bf != null) {
                    bf.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return buf.toString();
    }


    /**
     * Returns the asset's full content as a byte array, gathered 100 bytes at a time, or null when
     * opening or reading fails.
     */
    public static byte[] getAssetsFileBytes(Context context, String name) {

        InputStream is = null;
        try {
            AssetManager assets = context.getAssets();
            is = assets.open(name);
            int len = -1;
            byte[] buff = new byte[100];
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();

            // 将读取的输入流写入到输出流
            while((len = is.read(buff,0,100)) > 0){
                buffer.write(buff,0,len);
            }
            return buffer.toByteArray();

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the array to path in one call, replacing any earlier content; errors are printed and
     * the method returns normally.
     */
    public static void writeFileByBytes(String path, byte[] bytes) {
        InputStream in = new ByteArrayInputStream(bytes);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(path));
            fos.write(bytes);
            in.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

}
