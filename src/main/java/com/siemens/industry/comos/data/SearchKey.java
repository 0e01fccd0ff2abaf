/*
 * Plain serializable record of public fields with no behaviour; the fixed serialVersionUID keeps
 * serialized instances readable after compatible class changes.
 */
package com.siemens.industry.comos.data;

import java.io.Serializable;

/*
 * Represents a key in a search hierarchy.
 */
public class SearchKey implements Serializable
{
	private static final long serialVersionUID = -385899435589011120L;

	public String key;
	public String label;
	public String shortLabel;
	public int zaehler;
	public int sort;
	public boolean subkey;
	public String topicKey;
}
