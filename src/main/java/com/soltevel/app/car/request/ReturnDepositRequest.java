/*
 * Requests a deposit refund using only the inherited parameters and result handling.
 */
package com.soltevel.app.car.request;

/**
 * 
 * ReturnDepositRequest 押金退款
 * 
 */
public class ReturnDepositRequest extends CarServiceRequest {
	public ReturnDepositRequest() {
		super("/car/return-deposit.html");
	}
}
