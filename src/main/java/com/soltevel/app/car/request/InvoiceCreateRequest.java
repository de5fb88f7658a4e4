/*
 * Submits a new invoice to /invoice/create.html, copying amount, title, content, contact, address,
 * type and tax number from an Invoice2 into the request parameters.
 */
package com.soltevel.app.car.request;

import com.loopj.android.http.RequestParams;
import com.soltevel.app.car.entity.Invoice2;

public class InvoiceCreateRequest extends CarBaseRequest {
	private Invoice2 invoice;

	public InvoiceCreateRequest(Invoice2 invoice) {
		super("/invoice/create.html");
		this.invoice = invoice;
	}

	@Override
	protected RequestParams buildClientParams() {
		RequestParams params =  super.buildClientParams();
		// With a null invoice, only the base parameters go out.
		if(null!=invoice){
			// amount and type go through put, the rest through add. company is sent as title and
			// identifyCode as tax_no.
			params.put("money", invoice.amount);
			params.add("title", invoice.company);
			params.add("content", invoice.content);
			params.add("name", invoice.userName);
			params.add("mobile", invoice.phone);
			params.add("city", invoice.city);
			params.add("address", invoice.address);
			params.put("type", invoice.type);
			params.add("tax_no", invoice.identifyCode);
		}
		return params;
	}
}
