package org.readium.sdk.android.launcher.reading.bean;

import java.util.List;

/**
 * The shelf's book list, read with Gson from the JSON saved under "bookJson" in BookPrefUtils:
 * {"data":[{"bookId":..,"bookName":..,"bookUrl":..,"coverUrl":..}, ...]}.
 */
public class BookListBeanData {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String bookId;
        private String bookName;
        private String bookUrl;
        private String coverUrl;

        public String getBookId() {
            return bookId;
        }

        public String getBookName() {
            return bookName;
        }

        public String getBookUrl() {
            return bookUrl;
        }

        public String getCoverUrl() {
            return coverUrl;
        }
    }
}
