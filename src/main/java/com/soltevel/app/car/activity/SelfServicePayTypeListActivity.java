/*
 * Shows the pay types passed by the caller as radio buttons, checks the one whose code equals the
 * passed checked code, and returns the tapped type as the activity result.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soltevel.app.car.R;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.entity.DoubleString;
import com.soltevel.app.car.view.RefreshableListView;

import java.util.ArrayList;

/**
 * Started with the type list under "intent_extra_type_list" and the current code under
 * "intent_extra_type_checked"; the back button closes it with no result.
 */
public class SelfServicePayTypeListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Each DoubleString holds the type code in first and the shown label in second.
     */
    private ArrayList<DoubleString> payTypes;
    /**
     * Compared with each type's first value; null matches no row, so nothing is checked.
     */
    private String checkedType;//传过来的已经选择了支付方式
    private PayTypeAdapter payTypeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_service_pay_type_list);
        // Null when the extra is absent; getCount then reports zero rows.
        payTypes = getIntent().getParcelableArrayListExtra("intent_extra_type_list");
        checkedType = getIntent().getStringExtra("intent_extra_type_checked");
        initList();
    }

    private void initList() {
        initTitleBar();
        payTypeAdapter = new PayTypeAdapter(this);
        RefreshableListView lv = (RefreshableListView) findViewById(R.id.rlv);
        lv.setAdapter(payTypeAdapter);

    }

    private void initTitleBar() {
        findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(R.string.self_service_type);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ib_title_bar_left:
            finish();
            break;
        }
    }

    private static class PayTypeHolder {
        RadioButton radioButton;
        String typeCode;

        public static PayTypeHolder createHolder(View convertView) {
            PayTypeHolder payTypeHolder = new PayTypeHolder();
            payTypeHolder.radioButton = (RadioButton) convertView.findViewById(R.id.rb);
            convertView.setTag(payTypeHolder);
            return payTypeHolder;
        }
    }

    private class PayTypeAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        public PayTypeAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The null check keeps the list empty instead of failing when no types were passed.
            return payTypes == null ? 0 : payTypes.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_self_service_pay_type_list_item, null);
                PayTypeHolder.createHolder(convertView);
            }
            final DoubleString payType = payTypes.get(position);
            final PayTypeHolder holder = (PayTypeHolder) convertView.getTag();
            holder.radioButton.setText(payType.second);
            // Both branches set the checked state because a recycled row may still be checked from
            // another type.
            if (payType.first.equals(checkedType)) {
                holder.radioButton.setChecked(true);
            } else {
                holder.radioButton.setChecked(false);
            }
            holder.typeCode = payType.first;

            // A new listener is attached on every getView so it captures this row's payType, and
            // the whole DoubleString is returned under "result_extra_type".
            holder.radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("result_extra_type", payType);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            return convertView;
        }
    }
}
