package net.telredor.wechat.texttool.widget;

import java.io.File;
import java.util.Comparator;

/**
 * 文件最后修改时间的排序
 */
class FileLastModifSort implements Comparator<File> {

    public int compare(File arg0, File arg1) {

        if (arg0.lastModified() > arg1.lastModified()) {

            return 1;
        } else if (arg0.lastModified() == arg1.lastModified()) {

            return 0;
        } else {

            return -1;
        }
    }
}
