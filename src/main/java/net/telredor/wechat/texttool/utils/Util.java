/*
 * Unpacks zip archives from the app's assets or from a network stream into a folder, and registers
 * downloaded emotion packs in the local database. Both unZip methods walk the entries in order,
 * check each target path with entryFile, create folders, copy file data through one reused 1 MB
 * buffer, and skip existing items unless isReWrite is set. The stream variant also returns the
 * folder the archive unpacked into; parseEmotion lists that folder to build a Category of Emotion
 * entries and saves it.
 */
package net.telredor.wechat.texttool.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.telredor.wechat.texttool.api.Category;
import net.telredor.wechat.texttool.api.Emotion;
import net.telredor.wechat.texttool.api.RemoteEmotion;
import net.telredor.wechat.texttool.db.DatabaseImpl;

public class Util {

    /**
     * Parent folder for downloaded packs, fixed when the class loads; RemoteImageView keeps its
     * dat0 image cache inside the same folder. It is public and not final, so callers can reassign
     * it.
     */
    public static String OUTPUT_DIRECTORY = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + "/Android/data/net.telredor.wechat.texttool";

    private Util() {

    }

    /**
     * Throws IOException unless the entry resolves canonically to the base folder or inside it.
     * Example: base /sdcard/a and entry ../x resolve to /sdcard/x, failing the /sdcard/a/ prefix;
     * the trailing separator also keeps a sibling such as /sdcard/ab from passing.
     */
    private static File entryFile(String targetDirectory, ZipEntry zipEntry)
            throws IOException {
        String basePath = new File(targetDirectory).getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath
                : basePath + File.separator;
        File file = new File(targetDirectory + File.separator
                + zipEntry.getName());
        String path = file.getCanonicalPath();
        if (!path.equals(basePath) && !path.startsWith(prefix)) {
            throw new IOException("Zip entry outside target directory: "
                    + zipEntry.getName());
        }
        return file;
    }

    /**
     * 功能:解压缩zip文件到指定路径
     */
    public static void unZip(Context context, String zipName,
            String targetDirectory, boolean isReWrite) throws IOException {

        File tarpath = new File(targetDirectory);
        if (!tarpath.exists()) {
            tarpath.mkdirs();
        }
        // Closing zipIs in the finally block also closes this asset stream.
        InputStream is = context.getAssets().open(zipName);
        ZipInputStream zipIs = new ZipInputStream(is);
        try {
            ZipEntry zipEntry = zipIs.getNextEntry();
            byte[] buf = new byte[1024 * 1024];

            while (zipEntry != null) {
                if (zipEntry.isDirectory()) {// 如果是一个目录
                    File file = entryFile(targetDirectory, zipEntry);
                    if (isReWrite || !file.exists()) {
                        file.mkdir();// 新建目录
                    }
                } else {// 如果是文件
                    File file = entryFile(targetDirectory, zipEntry);// 解压的文件
                    file.getParentFile().mkdirs();// 压缩包可能没有目录项
                    // An existing file kept because isReWrite is false is not read here;
                    // getNextEntry skips its remaining bytes.
                    if (isReWrite || !file.exists()) {
                        file.createNewFile();// 创建文件
                        FileOutputStream ops = new FileOutputStream(file);// 打开文件输出流
                        try {
                            int off;
                            // read returns -1 at the end of the current entry, not of the archive,
                            // so this loop copies exactly one file.
                            while ((off = zipIs.read(buf)) > 0) {

                                ops.write(buf, 0, off);// 写文件
                            }
                        } finally {
                            ops.close();
                        }
                    }
                }
                zipEntry = zipIs.getNextEntry();// 进入下一个文件
            }
        } finally {
            zipIs.close();
        }
    }

    /**
     * Same extraction from any stream, which is closed on return. Each directory entry overwrites
     * savePath, while a file sets it to its parent only if it is still null. Example: entries
     * pack/ then pack/1.gif return <target>/pack; an empty archive returns null.
     */
    public static String unZip(Context context, InputStream fis,
            String targetDirectory, boolean isReWrite) throws IOException {

        String savePath = null;
        File tarpath = new File(targetDirectory);
        if (!tarpath.exists()) {
            tarpath.mkdirs();
        }
        ZipInputStream zipIs = new ZipInputStream(fis);
        try {
            ZipEntry zipEntry = zipIs.getNextEntry();
            byte[] buf = new byte[1024 * 1024];

            while (zipEntry != null) {
                if (zipEntry.isDirectory()) {// 如果是一个目录
                    File file = entryFile(targetDirectory, zipEntry);
                    savePath = file.toString();
                    if (isReWrite || !file.exists()) {
                        file.mkdir();// 新建目录
                    }
                } else {// 如果是文件
                    File file = entryFile(targetDirectory, zipEntry);// 解压的文件
                    file.getParentFile().mkdirs();// 压缩包可能没有目录项
                    if (savePath == null) {
                        savePath = file.getParent();
                    }
                    if (isReWrite || !file.exists()) {
                        file.createNewFile();// 创建文件
                        FileOutputStream ops = new FileOutputStream(file);// 打开文件输出流
                        try {
                            int off;
                            while ((off = zipIs.read(buf)) > 0) {

                                ops.write(buf, 0, off);// 写文件
                            }
                        } finally {
                            ops.close();
                        }
                    }
                }
                zipEntry = zipIs.getNextEntry();// 进入下一个文件
            }
        } finally {
            zipIs.close();
        }
        return savePath;
    }

    public static void getLocalFilePath(String savePath) {

        File file = new File(savePath);
        File[] subFile = file.listFiles();
        for (int i = 0; i < subFile.length; i++) {

            subFile[i].getAbsolutePath();

        }

    }

    /**
     * 
     * 功能：读取URL上数据，并解压缩,保存在本地的另一个位置
     */

    public static void getZip2File(Context context, String strPath,
            String savePath, boolean isReWrite) throws IOException {

        // The response body is unpacked straight into savePath; an HTTP status of 400 or above
        // makes getInputStream throw IOException.
        URL url = new URL(strPath);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        InputStream is = conn.getInputStream();
        Util.unZip(context, is, savePath, isReWrite);
    }

    /**
     * Downloads a pack from the remote path, unpacks it, and saves it as a Category with the
     * remote name, id and cover. context must be an Activity, as the database helper is built from
     * one.
     */
    public static void parseEmotion(Context context, RemoteEmotion remoteEmotion)
            throws IOException {

        String strPath = "http://emotions.example" + remoteEmotion.getPath();
        URL url = new URL(strPath);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        InputStream is = conn.getInputStream();
        // Overwrites older files of a re-downloaded pack; the returned folder is where its images
        // landed.
        String savepath = Util.unZip(context, is, OUTPUT_DIRECTORY, true);
        Category category = new Category();
        category.setName(remoteEmotion.getName());
        category.setId(remoteEmotion.getId());
        category.setCover(remoteEmotion.getCover());
        File file = new File(savepath);
        File[] subFile = file.listFiles();

        // Each entry of that folder becomes an Emotion whose id is the pack name plus its index,
        // e.g. smile0, smile1; listFiles guarantees no order, so indexes need not follow file
        // names.
        for (int i = 0; i < subFile.length; i++) {
            String filename = subFile[i].getAbsolutePath();

            Emotion emotion = new Emotion();
            emotion.setId(remoteEmotion.getName() + i);

            emotion.setPath(filename);
            category.addEmotion(emotion);
        }
        DatabaseImpl db = new DatabaseImpl((Activity)context);
        db.saveCategory(category, category.getId());
    }

}
