/*
 * Orders directories before files; two directories or two files compare equal, so a stable sort
 * keeps their existing order.
 */
package cn.selnetro.wristband.helper;

import java.io.File;
import java.util.Comparator;

/**
 * 目录排在文件之前
 */
public class SimpleFileComparator implements Comparator<File> {
    @Override
    public int compare(File lhs, File rhs) {
        if (lhs.isDirectory() == rhs.isDirectory())
            return 0;

        return lhs.isDirectory() ? -1 : 1;
    }
}
