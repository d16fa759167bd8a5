/*
 * Serializable holder for a notice list response: a code, a message, a count and a list of
 * DataBean entries, each describing one article with its author, region, content, sort order and
 * status. All fields are public and are read and written directly, with no accessors.
 */
package com.android.lk.face.bean;

import java.io.Serializable;
import java.util.List;

public class NoticeBean implements Serializable {
    public List<DataBean> data;
    public int code;
    public String msg;
    public int count;

    /**
     * Must also be Serializable, because serializing the outer object serializes every element of
     * its data list.
     */
    public static class DataBean implements  Serializable{
        public int id;
        /**
         * 文章标题
         */
        public String title;
        /**
         * 作者
         */
        public String author;
        /**
         * 省id
         */
        public String countyId;
        /**
         * 省
         */
        public String county;
        /**
         * 市
         */
        public String city;
        /**
         * 市
         */
        public String cityId;
        /**
         * 内容
         */
        public String context;
        /**
         * 排序号
         */
        public int sort;
        /**
         * 修改人
         */
        public String updateBy;
        /**
         * 是否有效 默认0 无效 1 有效
         */
        public int status;
        /**
         * 创建人
         */
        public int addBy;

        /**
         * Timestamps are kept as raw strings; nothing here parses them.
         */
        public String updateTime;

        public String addTime;

    }
}
