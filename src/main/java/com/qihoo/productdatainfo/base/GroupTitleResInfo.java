package com.qihoo.productdatainfo.base;

/**
 * Editor's Choice,First Published  app标题
 * <p/>
 * 中分类Editor's Choice,First Published : 标题数据
 */
public class GroupTitleResInfo extends BaseResInfo {

    /**
     * Defaults are used until the fields are filled in elsewhere.
     */
    public int displayMode = 1;
    public String topicType = "topicapplist";
    public String subtitle = "";

}
