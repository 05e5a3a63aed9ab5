// Stand-in for the maker's framework (com.selsatec.*), which is not published: written from its callers.
package com.selsatec.epc.common.util;

/**
 * Number helpers.
 */
public class CommonUtils {

    /** The number of pages that total items take at perPage items a page (the last one may be partial). */
    public static int getPageCount(int total, int perPage) {
        return (total + perPage - 1) / perPage;
    }
}
