/*
 * Lists the user's past invoices with pull-to-refresh and load-more paging, ten at a time.
 * onCreate builds the list and adapter, starts a first load that replaces the data, and shows a
 * loader. Refresh calls loadInvoices(false) and load-more calls loadInvoices(true). Each response
 * ends the matching indicator, then replaces or extends the shared invoices list that the adapter
 * reads, notifies the adapter and toggles the empty view. Tapping a row opens its detail screen by
 * the id held in the row's holder, and a long press on a row's post code copies it through the
 * static currentActivity.
 */
package com.soltevel.app.car.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.entity.Invoice2;
import com.soltevel.app.car.request.InvoiceRecordRequest;
import com.soltevel.app.car.utils.FormatUtils;
import com.soltevel.app.car.view.RefreshableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 发票记录
 * 
 */
public class InvoiceListActivity extends BaseActivity implements View.OnClickListener {

    private RefreshableListView listView;
    
    /**
     * Backing data for the adapter: replaced on refresh and appended to on load-more. The adapter
     * reads this field directly and keeps no copy of its own.
     */
    private List<Invoice2> invoices;
    /**
     * Static so the static holder's long-press listener can reach a Context. onCreate sets it to
     * the most recently created instance.
     */
    private static Activity currentActivity;
    
    private InvoiceListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentActivity = this;
		
        this.setContentView(R.layout.activity_invoice_list);
        initList();
        
        // The first load replaces the list. The showLoading loader is hidden by the response callback.
        loadInvoices(false);
        this.showLoading();
        initTitleBar();
	}

	 private void initList(){
			invoices = new ArrayList<Invoice2>();
			listView = (RefreshableListView) this.findViewById(R.id.rlv);
			attachEmptyViewToList(listView);
			
	    	//适配器
	    	adapter = new InvoiceListAdapter(this);
			listView.setAdapter(adapter);
			
			//设置listView的刷新监听器和回调接口
			listView.setOnRefreshListener(new RefreshableListView.RefreshListener() {
				
				@Override
				public boolean onRefresh(RefreshableListView listViewObj, boolean more) {
				    loadInvoices(false);
					// Loading finishes asynchronously. The callback ends the indicator with
					// onRefreshComplete.
					return false;
				}
			});
			
			// Load-more continues from the current size. Returning false leaves the indicator
			// running until the callback calls onMoreComplete.
			listView.setOnMoreListener(new RefreshableListView.RefreshListener() {
				
				@Override
				public boolean onRefresh(RefreshableListView listViewObj, boolean more) {
					loadInvoices(true);
					return false;
				}
			});
			
			//为列表项绑定监听器
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				    // Position 0 is ignored, as is any tap while the list is empty. The holder
				    // comes from the row's tag, set in createHolder.
				    if (InvoiceListActivity.this.invoices.size() == 0 || position == 0) {
				        return;
				    }
					InvoiceListItemHolder holder = (InvoiceListItemHolder)view.getTag();
					InvoiceListActivity.this.startActivity(InvoiceDetailActivity.newIntent(InvoiceListActivity.this, holder.invoiceId));
				}
			});
		}
	    
	    private void initTitleBar(){
			//头部左边的按钮
			this.findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
			//标题
			TextView tvTitle = (TextView) this.findViewById(R.id.tv_title_bar_title);
			tvTitle.setText(R.string.invoice_log);
	    }
	    
	    /**
	     * When loadMore is true, this loads more: the offset is the current size and results are
	     * appended. For example, with 10 loaded, the next request uses offset 10 and count 10.
	     * When false, it reloads from offset 0 and replaces the list.
	     */
	    private void loadInvoices(final boolean loadMore) {
	        // Without user info no request is sent.
	        if (AppManager.getInstance().getUserInfo() == null) {
	            return ;
	        }
	        
	        int offset = loadMore ? this.invoices.size() : 0;
	        InvoiceRecordRequest request = new InvoiceRecordRequest(offset, 10);
	        new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
	            @Override
	            public void onResult(ResponseResult result) {
	                if (InvoiceListActivity.this.isFinishing())
	                    return;
	                
	                InvoiceListActivity.this.hide();
	                // The indicator for this request kind is ended before the status check, so it
	                // also stops on failure.
	                if (loadMore) {
	                    listView.onMoreComplete();
	                } else {
	                    listView.onRefreshComplete();
	                }
	                
	                
	                if (result.status == 0) {
	                    InvoiceRecordRequest.InvoiceRecordResponse response = (InvoiceRecordRequest.InvoiceRecordResponse)result;
	                    if (loadMore) {
                            InvoiceListActivity.this.invoices.addAll(response.invoices);
                        } else {
                            // On refresh, the response's list object itself becomes the backing
                            // data, and later load-more calls append to it.
                            InvoiceListActivity.this.invoices = response.invoices;
                        }
	                    
	                    InvoiceListActivity.this.adapter.notifyDataSetChanged();
	                    // The empty view follows the combined size, so a load-more that returns
	                    // nothing keeps the existing rows showing.
	                    if (InvoiceListActivity.this.invoices.size() == 0) {
	                        showEmpty(0, getString(R.string.common_data_null));
	                    } else {
	                        hideEmptyView();
	                    }
	                } else {
	                    // On failure the existing rows stay as they were, and the server message
	                    // is shown.
	                    Toast.makeText(InvoiceListActivity.this, result.message, Toast.LENGTH_LONG).show();
	                }
	            }
	        });
	        HttpManager.execute(request);
	    }

	    /**
	     * Caches a row's views and the id of the invoice it shows. It is stored as the row's tag
	     * and rebound on each getView.
	     */
	    private static class InvoiceListItemHolder{
			String invoiceId;
			
			TextView companyView;
			TextView amountView;
			TextView submitTimeView;
			TextView statusView;
			
			TextView postCompanyView;
			TextView postCodeView;
			TextView identifyCodeView;
			
			/**
			 * 创建一个holder
			 * @param view
			 */
			public static InvoiceListItemHolder createHolder(View view){
			    // final so the long-press listener below can read this holder's postCodeView.
			    final InvoiceListItemHolder holder = new InvoiceListItemHolder();
			    holder.companyView = (TextView) view.findViewById(R.id.tv_company);
			    holder.amountView = (TextView) view.findViewById(R.id.tv_amount);
			    holder.identifyCodeView = (TextView) view.findViewById(R.id.tv_invoiceList_identifyCode);
			    holder.submitTimeView = (TextView) view.findViewById(R.id.tv_submit_time);
			    holder.statusView = (TextView) view.findViewById(R.id.tv_status);
			    
			    holder.postCompanyView = (TextView) view.findViewById(R.id.tv_post_company);
                holder.postCodeView = (TextView) view.findViewById(R.id.tv_post_code);
                holder.postCodeView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View arg0) {
                        // A static class has no outer instance, so the static currentActivity
                        // supplies the Context.
                        ClipboardManager clipboard = (ClipboardManager) currentActivity
                                .getSystemService(Context.CLIPBOARD_SERVICE); 
                        clipboard.setText(holder.postCodeView.getText().toString());
                        Toast.makeText(currentActivity, R.string.share_copy, Toast.LENGTH_SHORT)
                                .show();
                        return true;
                    }    
                });
				// getView and the item click listener both read the holder back from this tag.
				view.setTag(holder);
			    return holder;
			}
		}
		
		private class InvoiceListAdapter extends BaseAdapter{

			private final LayoutInflater inflater;
			
			public InvoiceListAdapter(Context context) {
				this.inflater = LayoutInflater.from(context);
			}

			@Override
			public int getCount() {
				// Reads the activity's current invoices field, so a list replaced on refresh is
				// picked up at the next notify.
				return invoices.size();
			}

			@Override
			public Object getItem(int position) {
				// The adapter returns null and 0 for items and ids. The click handler gets the
				// invoice id from the row's holder instead.
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}
			
			@SuppressLint("ResourceAsColor") 
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
			    // A row is inflated and tagged with a new holder only when no recycled view is
			    // given. Recycled views keep their holder and long-press listener.
			    if(convertView==null){
                    convertView = inflater.inflate(R.layout.activity_invoice_listitem, null);
                    InvoiceListItemHolder.createHolder(convertView);
                }
			    
			    InvoiceListItemHolder holder = (InvoiceListItemHolder)convertView.getTag();
			    Invoice2 invoice = invoices.get(position);
			    
			    // Rebound every time, because a recycled row may now show a different invoice.
			    holder.invoiceId = invoice.id;
			    holder.companyView.setText(invoice.company);
			    // The identify row is hidden for an empty code and otherwise shows the code in
			    // upper case.
			    if (!TextUtils.isEmpty(invoice.identifyCode)) {
                    ((ViewGroup)holder.identifyCodeView.getParent()).setVisibility(View.VISIBLE);
                    holder.identifyCodeView.setText(invoice.identifyCode.toUpperCase());
                } else {
                    ((ViewGroup)holder.identifyCodeView.getParent()).setVisibility(View.GONE);
                }
			    
			    holder.postCompanyView.setText(invoice.postCompany);
			    holder.postCodeView.setText(invoice.postCode);
			    
			    holder.amountView.setText(getString(R.string.money_rmb, FormatUtils.formatMoney(invoice.amount)));
				// submitTime is in seconds and already a long, so the multiplication by 1000
				// happens in long: 60 becomes 60000 ms. Values of 0 or
				// below show a blank.
				if (invoice.submitTime > 0) {
				    // submitTime is seconds since the epoch: for example, 1000 seconds becomes
				    // 1000000 ms before formatting.
				    holder.submitTimeView.setText(FormatUtils.formatChineseDate(invoice.submitTime * 1000l));
				} else {
				    holder.submitTimeView.setText("");
				}
				
				// Same status mapping as the detail screen: 0 is checking, 1 is valid and colored
				// c3, 2 is invalid, and any other value is blank.
				if (invoice.status == 0) {
		            holder.statusView.setText(R.string.invoice_status_checking);
		        } else if(invoice.status == 1) {
		            holder.statusView.setTextColor(getResources().getColor(R.color.c3));
		            holder.statusView.setText(R.string.invoice_status_valid);
		        } else if(invoice.status == 2) {
		            holder.statusView.setText(R.string.invoice_status_invalid);
		        } else {
		            holder.statusView.setText("");
		        }
			    return convertView;
			}
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.ib_title_bar_left) {//返回
				this.finish();
			}
		}


		/**
		 * The launch intent carries no extras.
		 */
		public static Intent newIntent(Context context) {
	        Intent intent = new Intent(context, InvoiceListActivity.class);
	        return intent;
	    }
}
