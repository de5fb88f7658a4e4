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
		// With a null invoice, only the base parameters go out. The type parameter comes from
		// invoiceType, not from the type field that InvoiceRecordRequest fills.
		if(null!=invoice){
			params.add("money", invoice.money);
			params.add("title", invoice.title);
			params.add("content", invoice.content);
			params.add("name", invoice.name);
			params.add("mobile", invoice.mobile);
			params.add("city", invoice.city);
			params.add("address", invoice.address);
			params.add("type", invoice.invoiceType);
			params.add("tax_no", invoice.taxNo);
		}
		return params;
	}
}
