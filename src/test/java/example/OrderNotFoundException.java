package example;

import java.util.Calendar;

/**
 * The caller's fault: mapped in example/mapping.xml and marshalled into a SOAP fault's detail.
 */
public class OrderNotFoundException extends RuntimeException {
	private String orderId;
	/**
	 * Null is allowed, and then no Checked attribute is marshalled.
	 */
	private Calendar checked;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public Calendar getChecked() {
		return checked;
	}

	public void setChecked(Calendar checked) {
		this.checked = checked;
	}
}
