/* Stand-in for the payment SDK's item: what is bought, at which price, under which order. */
package com.bridetra.platform.single.item;

public class GamePropsInfo {

	private final String id, price, title, order;
	private String thirdPay;

	public GamePropsInfo(String id, String price, String title, String order) {
		this.id = id;
		this.price = price;
		this.title = title;
		this.order = order;
	}

	public void setThirdPay(String thirdPay) {
		this.thirdPay = thirdPay;
	}

	public String getId() {
		return id;
	}

	public String getPrice() {
		return price;
	}

	public String getTitle() {
		return title;
	}

	public String getOrder() {
		return order;
	}

	public String getThirdPay() {
		return thirdPay;
	}
}
