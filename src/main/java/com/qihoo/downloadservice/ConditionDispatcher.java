/*
 * Process-wide singleton that folds the answers of registered Condition2 objects into one state,
 * for a single task, for a task plus an InfoProcessor, or for a whole list of tasks. Each of the
 * three checks returns 2 at the first condition answering 2 and skips the rest, otherwise 1, so an
 * empty list of conditions yields 1.
 */
package com.qihoo.downloadservice;

import com.qihoo.download.base.QHDownloadResInfo;

import java.util.ArrayList;
import java.util.List;

public class ConditionDispatcher {
    private static final ConditionDispatcher INSTANCE = new ConditionDispatcher();

    public static ConditionDispatcher getInstance() {
        return INSTANCE;
    }

    public interface Condition2 {
        int checkByProcessor(QHDownloadResInfo task, InfoProcessor processor);
        int checkByFlags(QHDownloadResInfo task, Boolean[] needLocalApk);
        int checkAllByFlags(List<QHDownloadResInfo> tasks, Boolean[] needLocalApk);
    }

    /**
     * Filled only through addCondition and walked in insertion order, so earlier conditions are
     * asked first and can cut the loop short.
     */
    private final List<Condition2> conditions = new ArrayList<>();

    public void addCondition(Condition2 condition) {
        conditions.add(condition);
    }


    public int checkByProcessor(QHDownloadResInfo task, InfoProcessor processor) {
        int state = 1;
        for (Condition2 condition : conditions) {
            if (2 == condition.checkByProcessor(task, processor)) {
                state = 2;
                break;
            }
        }
        return state;
    }

    public int checkByFlags(QHDownloadResInfo task, Boolean[] needLocalApk) {
        int state = 1;
        for (Condition2 condition : conditions) {
            if (2 == condition.checkByFlags(task, needLocalApk)) {
                state = 2;
                break;
            }
        }
        return state;
    }

    public int checkAllByFlags(List<QHDownloadResInfo> tasks, Boolean[] needLocalApk) {
        int state = 1;
        for (Condition2 condition : conditions) {
            if (2 == condition.checkAllByFlags(tasks, needLocalApk)) {
                state = 2;
                break;
            }
        }
        return state;
    }

}
