/*
 * Recursively empties a directory, deleting its files and subfolders depth-first.
 */
package com.game;

import java.io.File;

/**
 * description:功能说明:文件工具
 *
 */
public class FileHelper {

    /**
     * 删除文件夹里面的所有文件和子文件夹，保留文件夹本身
     */
    public static void delAllFile(String path) {
        File[] files = new File(path).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Recursion empties the subfolder first, because File.delete fails on a directory
                // that still has entries.
                delAllFile(file.getAbsolutePath());
            }
            file.delete();
        }
    }
}
