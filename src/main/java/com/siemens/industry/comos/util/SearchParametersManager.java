/*
 * Names the four search topics and lets an implementer store the key chosen for one of them.
 */
package com.siemens.industry.comos.util;

import com.siemens.industry.comos.data.SearchKey;

public interface SearchParametersManager {
	String TOPIC_PRODUCT = "products";
	String TOPIC_INDUSTRY = "industry";
	String TOPIC_REGION = "region";
	String TOPIC_SERVICE = "service";
	void setSearchKey(String selectedTopic, SearchKey searchKey);

}
