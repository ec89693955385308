/*
 * Combines a list of Checker results into one state: it returns 3 as soon as any checker reports 3
 * and stops asking the rest, otherwise 2, which is also the answer for an empty list; needLocalApk
 * is handed to each checker as an out-parameter.
 */
package com.qihoo.downloadservice;

import com.qihoo.download.base.QHDownloadResInfo;

import java.util.ArrayList;
import java.util.List;

public class ConditionChecker {

    public interface Checker {
        int check(QHDownloadResInfo task, Boolean[] needLocalApk);
    }

    private final List<Checker> checkers = new ArrayList();

    public int checkAll(QHDownloadResInfo task, Boolean[] needLocalApk) {
        int state = 2;
        for (Checker checker : checkers) {
            if (3 == checker.check(task, needLocalApk)) {
                state = 3;
                break;
            }
        }
        return state;
    }

}
