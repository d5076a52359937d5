/*
 * One placed order: its number, its total as text, the delivery Address, a status code, the
 * creation time as text, and the goods it holds. The static getOrderStatusString turns a status
 * code into the label shown for it, so screens can use it without an Order object.
 */
package com.zalsatix.mmm.entity;

import java.util.List;

public class Order {
	private int id;
	private String order_num;		//订单号
	/**
	 * The total is kept as a String, so any arithmetic on it needs parsing first.
	 */
	private String sum_num;		//总价
	private Address address;		//收货地址
	private int status;		//订单状态
	private String create_time;		//下单时间
	private List<Cargo> cargos;		//商品
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getOrder_num() {
		return order_num;
	}
	public void setOrder_num(String order_num) {
		this.order_num = order_num;
	}
	public String getSum_num() {
		return sum_num;
	}
	public void setSum_num(String sum_num) {
		this.sum_num = sum_num;
	}
	public Address getAddress() {
		return address;
	}
	public void setAddress(Address address) {
		this.address = address;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public List<Cargo> getCargos() {
		return cargos;
	}
	public void setCargos(List<Cargo> cargos) {
		this.cargos = cargos;
	}
	/**
	 * 订单状态. 1 waits for delivery (it can be cancelled), 2 is cancelled (OrdersActivity sets it after
	 * unsetOrders), 3 is shipped, 4 is a finished deal whose goods can be evaluated.
	 */
	public static String getOrderStatusString(int status) {
		switch (status) {
		case 1:
			return "待发货";
		case 2:
			return "已取消";
		case 3:
			return "已发货";
		case 4:
			return "已成交";
		// Any code outside 1 to 4, such as 0 for an unset status, yields an empty label rather
		// than failing.
		default:
			return "";
		}
	}
	@Override
	public String toString() {
		return "Order [id=" + id
				+ ", order_num=" + order_num
				+ ", sum_num=" + sum_num
				+ ", address=" + address
				+ ", status=" + status
				+ ", create_time=" + create_time
				+ ", cargos=" + cargos + "]";
	}
}
