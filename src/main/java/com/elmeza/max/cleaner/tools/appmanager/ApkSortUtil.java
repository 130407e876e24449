/*
 * Three comparators for AppRecord lists, ordering by file size, install date or package name, each
 * in a direction fixed by its constructor flag. AmUninstallerView builds a new one on every sort
 * tap and passes it to Collections.sort.
 */
package com.elmeza.max.cleaner.tools.appmanager;

import com.elmeza.max.cleaner.max.database.struct.AppRecord;

import java.util.Comparator;

public class ApkSortUtil {


    public static class ComparatorBySize implements Comparator<AppRecord> {
        private boolean isDescOrder = true;

        public ComparatorBySize(boolean descOrder) {
            isDescOrder = descOrder;
        }

        @Override
        public int compare(AppRecord arg0, AppRecord arg1) {
            try {
                if (isDescOrder) {
                    // In descending order this returns 1 when the second record is larger. For
                    // sizes 10 and 20, compare(10, 20) returns 1, so 20 is placed first.
                    return arg1.getFileSize() > arg0.getFileSize() ? 1 : (arg0.getFileSize() == arg1.getFileSize() ? 0 : -1);
                } else {
                    return arg0.getFileSize() > arg1.getFileSize() ? 1 : (arg0.getFileSize() == arg1.getFileSize() ? 0 : -1);
                }
            } catch (Exception e) {
                // Any exception, such as one from a null record, is printed and the pair is
                // treated as equal.
                e.printStackTrace();
            }
            return 0;
        }

        @Override
        public boolean equals(Object obj) {
            return true;
        }
    }

    public static class ComparatorByDate implements Comparator<AppRecord> {

        private boolean isDescOrder = true;

        public ComparatorByDate(boolean descOrder) {
            isDescOrder = descOrder;
        }

        @Override
        public int compare(AppRecord arg0, AppRecord arg1) {
            try {
                if (isDescOrder) {
                    // Uses the same scheme as size: in descending order the later install date
                    // sorts first.
                    return arg1.getInstallDate() > arg0.getInstallDate() ? 1
                            : (arg0.getInstallDate() == arg1.getInstallDate() ? 0
                            : -1);
                } else {
                    return arg0.getInstallDate() > arg1.getInstallDate() ? 1
                            : (arg0.getInstallDate() == arg1.getInstallDate() ? 0
                            : -1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        @Override
        public boolean equals(Object obj) {
            return true;
        }
    }

    public static class ComparatorByName implements Comparator<AppRecord> {
        private boolean isDescOrder = true;

        public ComparatorByName(boolean descOrder) {
            isDescOrder = descOrder;
        }

        @Override
        public int compare(AppRecord arg0, AppRecord arg1) {
            if (isDescOrder) {
                // Compares lowercased package names, so case is ignored; descending order swaps
                // the arguments, putting z before a. There is no try block here, so a null record
                // or null name throws out of the sort.
                return arg1.getPackageName().toLowerCase()
                        .compareTo(arg0.getPackageName().toLowerCase());
            } else {
                return arg0.getPackageName().toLowerCase()
                        .compareTo(arg1.getPackageName().toLowerCase());
            }
        }

        @Override
        public boolean equals(Object obj) {
            return true;
        }
    }
}
