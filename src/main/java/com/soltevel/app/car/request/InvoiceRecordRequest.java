/*
 * Pages through invoice records at /invoice/record.html with type invoice plus offset and limit,
 * optionally narrowed to one invoiceid. InvoiceRecordResponse, reached from createResult through
 * createResponse, maps the reply's data array element by element into Invoice2 objects.
 */
package com.soltevel.app.car.request;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.entity.Invoice2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceRecordRequest extends CarBaseRequest {
	private int offset;
	private int limit;
    private String invoiceId;

	@Override
	protected ResponseResult createResult(JSONObject obj) throws JSONException {
		return createResponse(obj);
	}

	/**
	 * Leaves invoiceId null, so buildClientParams sends no invoiceid parameter.
	 */
	public InvoiceRecordRequest(int offset, int limit) {
		super("/invoice/record.html");
		this.offset=offset;
		this.limit=limit;
	}

    public InvoiceRecordRequest(String invoiceId, int offset, int limit) {
        super("/invoice/record.html");
        this.invoiceId = invoiceId;
        this.offset=offset;
        this.limit=limit;
    }

	@Override
	protected RequestParams buildClientParams() {
		RequestParams params =  super.buildClientParams();
		params.add("type", "invoice");
		// offset and limit are always sent, 0 included. Only invoiceid is optional, and both null
		// and "" leave it out.
		params.put("offset", this.offset);
		params.put("limit", this.limit);
        if (!TextUtils.isEmpty(invoiceId))
            params.add("invoiceid", this.invoiceId);
		return params;
	}

	protected InvoiceRecordResponse createResponse(JSONObject obj) throws JSONException {
		return new InvoiceRecordResponse(obj);
	}

	public class InvoiceRecordResponse extends ResponseResult {
		/**
		 * Final and created up front, so it is empty rather than null when data is missing or
		 * holds no objects.
		 */
		public final List<Invoice2> invoices = new ArrayList<Invoice2>();
		public InvoiceRecordResponse(JSONObject obj) throws JSONException {
			super(obj);
			JSONArray array = obj.optJSONArray("data");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.optJSONObject(i);
					// Elements that are not JSON objects are skipped, so the list can be shorter
					// than the array.
					if (object != null) {
						Invoice2 invoice = new Invoice2();
						invoice.id = object.optString("id");
                        invoice.uid = object.optString("uid");
                        // An absent money reads as NaN and an absent time as 0. The reply's title
                        // and tax_no keys fill company and identifyCode, the same keys
                        // InvoiceCreateRequest sends them under.
                        invoice.amount = object.optDouble("money");
                        invoice.company = object.optString("title");
                        invoice.content = object.optString("content");
                        invoice.type = object.optInt("type");
                        invoice.userName = object.optString("name");
                        invoice.phone = object.optString("mobile");
                        invoice.city = object.optString("city");
                        invoice.address = object.optString("address");
                        invoice.status = object.optInt("status");
                        invoice.submitTime = object.optLong("time");
                        invoice.postCompany = object.optString("post_company");
                        invoice.postCode = object.optString("post_num");
                        invoice.identifyCode = object.optString("tax_no");
                        invoices.add(invoice);
					}
				}
			}
		}
	}
}
