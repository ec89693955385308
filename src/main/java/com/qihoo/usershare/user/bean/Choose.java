/*
 * Groups int codes as constants. The top-level codes run from 0 to 9 and the nested ChooseOnClick
 * codes from 10 to 16, so the two sets never share a value.
 */
package com.qihoo.usershare.user.bean;

public class Choose {

    public static final int CHOOSE_SONG = 0;

    /**
     * CHOOSE_SINGER is 10 here and 1 in the outer class, so the qualifier decides which value a
     * caller gets.
     */
    public static  class ChooseOnClick{
        public static final int CHOOSE_SINGER = 10;
        public static final int CHOOSE_CATETORY = 11;
        public static final int CHOOSE_HOT =12;
        public static final int CHOOSE_ALREARY =13;
        public static final int CHOOSE_SERACH =14;
        public static final int CHOOSE_HOT_OR_ALREARY =15;
        public static final int CHOOSE_USER_SELECT =16;



    }

    public static final int CHOOSE_SINGER = 1;

    public static final int CHOOSE_SINGER_LIST = 2;

    public static final int CHOOSE_SINGER_SONGS_LIST = 3;

    public static final int CHOOSE_SEARCH = 4;

    public static final int CHOOSE_MAIN_COMPERE = 5;
    public static final int CHOOSE_SUNG = 6;
    public static final int CHOOSE_CATEGORY_SONGS = 7;
    public static final int CHOOSE_CATEGORY_SONGS_LIST = 8;

    public static final int CHOOSE_HOT_SONGS_LIST = 9;


}
