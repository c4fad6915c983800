/*
 * Orders files by last-modified time, oldest first; equal timestamps compare as 0, so stable sorts
 * keep their input order.
 */
package net.telredor.wechat.texttool.widget;

import java.io.File;
import java.util.Comparator;

/**
 * 文件最后修改时间的排序
 */
class FileLastModifSort implements Comparator<File> {

    public int compare(File file1, File file2) {

        if (file1.lastModified() > file2.lastModified()) {

            return 1;
        } else if (file1.lastModified() == file2.lastModified()) {

            return 0;
        } else {

            return -1;
        }
    }
}
