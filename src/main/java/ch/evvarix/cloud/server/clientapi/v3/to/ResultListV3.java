/*
 * Holds one page of results of element type T together with the paging window, the sort that was
 * applied and an optional filter of type F that produced the page. Callers build it through one of
 * three public constructors and read it back through getters. There are no setters. Paging and
 * Sorting are nested holders, one for the offset, limit and total of the window and one for the
 * sort field and direction.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged result list.
 */
public class ResultListV3<T, F> {
    /**
     * Starts as an empty list, so the two-argument constructor yields an empty page rather than
     * null data; the other public constructors replace it with the caller's list reference as
     * given.
     */
    private List<T> data = new ArrayList<>();
    private Paging paging;
    /**
     * Stays null unless the four-argument constructor is used.
     */
    private F filter = null;
    private Sorting sorting;

    ResultListV3() {
    }

    public ResultListV3(Paging paging, Sorting sorting) {
        this.paging = paging;
        this.sorting = sorting;
    }

    public ResultListV3(List<T> data, Paging paging, Sorting sorting) {
        this.data = data;
        this.paging = paging;
        this.sorting = sorting;
    }

    public ResultListV3(List<T> data, F filter, Paging paging, Sorting sorting) {
        this.data = data;
        this.paging = paging;
        this.sorting = sorting;
        this.filter = filter;
    }

    void dontMakeFinal() {
        data = null;
        paging = null;
        filter = null;
    }

    public List<T> getData() {
        return data;
    }

    public F getFilter() {
        return filter;
    }

    public Paging getPaging() {
        return paging;
    }

    public Sorting getSorting() {
        return sorting;
    }

    public static class Paging {
        private int offset;
        private int limit;
        /**
         * Total is a long while offset and limit are int; the constructor takes total first,
         * unlike the field order, so new Paging(250, 100, 50) means offset 100, limit 50, total
         * 250.
         */
        private long total;

        Paging() {
        }

        public Paging(long total, int offset, int limit) {
            this.total = total;
            this.offset = offset;
            this.limit = limit;
        }

        public int getLimit() {
            return limit;
        }

        public int getOffset() {
            return offset;
        }

        public long getTotal() {
            return total;
        }
    }

    public static class Sorting {
        private String field;
        /**
         * Stored as a plain string; nothing here checks it against the SortDirection values.
         */
        private String direction;

        Sorting() {
        }

        public Sorting(String field, String direction) {
            this.field = field;
            this.direction = direction;
        }

        public String getDirection() {
            return direction;
        }

        public String getField() {
            return field;
        }
    }

}
