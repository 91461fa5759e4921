/*
 * Serializable grouping of UsageRecords of one type under a name. Unlike UsageRecord, the quantity
 * here is already formatted text, so it cannot be summed without parsing.
 */
package au.com.draviria.android.model;

import au.com.draviria.android.model.enums.UsageRecordEnum;
import java.io.Serializable;
import java.util.List;

/**
 * The records of one usage type on one day with their total as display text.
 */
public class UsageRecordSummary extends AbstractModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private UsageRecordEnum type;
	private String name;
	private String quantity;
	/**
	 * Returned as stored; editing it changes the summary's records.
	 */
	private List<UsageRecord> usageRecords;

	public UsageRecordEnum getType() {
		return type;
	}

	public void setType(UsageRecordEnum type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public List<UsageRecord> getUsageRecords() {
		return usageRecords;
	}

	public void setUsageRecords(List<UsageRecord> usageRecords) {
		this.usageRecords = usageRecords;
	}
}
