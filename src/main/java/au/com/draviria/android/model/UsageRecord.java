/*
 * Serializable holder of one usage record: its type, time, amount and cost, plus the description
 * and destination texts. It has getters and setters only.
 */
package au.com.draviria.android.model;

import au.com.draviria.android.model.enums.UsageRecordEnum;
import java.io.Serializable;
import java.util.Date;

/**
 * One call, SMS or data session. Quantity is seconds for calls and KB for data; cost is in cents.
 */
public class UsageRecord extends AbstractModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private UsageRecordEnum type;
	private Date time;
	/**
	 * Example: a call of 90 is one minute thirty seconds, and data of 2048 is 2 MB. Integer, so
	 * null when not given.
	 */
	private Integer quantity;
	/**
	 * Example: 250 is 2.50 in dollars. Null when no cost was given.
	 */
	private Integer cost;
	/**
	 * Primitive, so it is false unless set.
	 */
	private boolean showCost;
	private String description;
	private String destination;

	public UsageRecordEnum getType() {
		return type;
	}

	public void setType(UsageRecordEnum type) {
		this.type = type;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}

	public Integer getCost() {
		return cost;
	}

	public void setCost(Integer cost) {
		this.cost = cost;
	}

	public boolean isShowCost() {
		return showCost;
	}

	public void setShowCost(boolean showCost) {
		this.showCost = showCost;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}
}
