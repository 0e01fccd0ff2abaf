/*
 * Four constants naming where a scan intent comes from, NONE included.
 */
package com.siemens.industry.comos.util.scanner;

public enum IntentSource {
  NATIVE_APP_INTENT, PRODUCT_SEARCH_LINK, ZXING_LINK, NONE
}
