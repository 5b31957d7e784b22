/*
 * Deletes everything inside a directory tree and keeps the directory itself. The result is false
 * only when the path does not exist. Failed deletions are reported on stderr or ignored.
 */
package com.cyvozo.utillib;

import java.io.File;

public class FileUtils {

    /**
     * 删除目录文件夹中的内容
     *
     * @param dir 目录路径
     * @return 目录不存在时为false
     */
    public static boolean deleteRecursively(String dir) {
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            System.err.println("目录不存在!");
            return false;
        } else {
            String[] list = dirFile.list();
            // A path that is a plain file also yields null here. It is left in place and true is
            // returned.
            if (list == null) {// 不是目录或无法读取
                return true;
            }
            for (String childName : list) {
                File childFile = new File(dir, childName);
                if (childFile.isDirectory()) {
                    deleteRecursively(childFile.getAbsolutePath());
                    // The subdirectory is emptied first, because File.delete removes only empty
                    // directories. A failure at this step is not reported.
                    childFile.delete();
                } else {
                    if (!childFile.delete()) {
                        System.err.println("Failed to delete " + childName);
                    }
                }
            }
        }
        return true;
    }

}
