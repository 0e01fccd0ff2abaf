package com.siemens.industry.comos.data;

/*
 * holds enhanced info from a search result
 */
public class SearchInfo {

    /** the number of articles in the search result */
    public int articleCount = 0;
    
    /** the size of the page in number of references */
    public int pageSize = 0;

    /** the maximum number of pages for the result list */
    public int pageCount = 0;

    /** the current page index of the search result */
    public int pageIndex = 0;
}
