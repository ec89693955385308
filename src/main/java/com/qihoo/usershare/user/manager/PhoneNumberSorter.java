/*
 * Marks group headers in a list of PhoneNumberBean already ordered by initial. It also fills a map
 * from each initial to the index where that initial's group starts.
 */
package com.qihoo.usershare.user.manager;

import com.qihoo.usershare.user.bean.PhoneNumberBean;

import java.util.ArrayList;
import java.util.HashMap;

public class PhoneNumberSorter {

    public static PhoneNumberSorter instance;

    public static PhoneNumberSorter getInstance() {
        if (instance == null) {
            synchronized (SingletonLock.class) {
                instance = new PhoneNumberSorter();
            }
        }
        return instance;
    }

    /**
     * 按 initial 对列表分组，记录每组第一项的位置
     */
    public ArrayList<PhoneNumberBean> groupByInitial(ArrayList<PhoneNumberBean> list, HashMap<String, Integer> map) {
        // A null or empty list is returned at once and any map passed in is left untouched. A null
        // map is replaced by a local map that the caller never sees.
        if (list == null || list.size() == 0) {
            return list;
        }
        if (map == null) {
            map = new HashMap<String, Integer>();
        } else {
            map.clear();
        }

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == null) {
                continue;
            }
            if (i == 0) {
                list.get(i).isShowPY = true;
                map.put(list.get(i).initial, i);
            } else if (list.get(i - 1) != null && list.get(i - 1).initial.equals(list.get(i).initial)) {
                list.get(i).isShowPY = false;
            } else {
                list.get(i).isShowPY = true;
                map.put(list.get(i).initial, i);
            }
        }
        return list;
    }

}
