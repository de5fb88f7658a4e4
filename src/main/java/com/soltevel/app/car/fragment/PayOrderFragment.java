/*
 * Fills a fare breakdown screen from a PayOrderDetail and opens web pages from two of its labels.
 * onCreateView inflates the layout, and initViews caches the views of each row in fields.
 * showOrderDetail is called from outside with the order and writes the mileage, time, parking,
 * bjmp, dynamic-price, activity, coupon and amount-paid rows; it leaves a row's layout text in
 * place, or hides the row, when its value is empty, zero or unparseable. showOrderDetail also
 * keeps the activity title and URL in fields that onClick reads later, so the activity link works
 * only after a detail has been passed in.
 */
package com.soltevel.app.car.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltevel.app.car.R;
import com.soltevel.app.car.activity.WebViewActvity;
import com.soltevel.app.car.common.ServerUrls;
import com.soltevel.app.car.common.fragment.BaseFragment;
import com.soltevel.app.car.entity.PayOrderDetail;

public class PayOrderFragment extends BaseFragment implements View.OnClickListener {

    private TextView kmPriceView;
    private TextView minPriceView;
    private TextView couponView;
    private TextView actualPayView;
    private TextView dynKeyView;
    private TextView dynPriceView;
    private RelativeLayout dynLayout;


    private TextView kmKeyView;
    private TextView minKeyView;
    private TextView kmSpecialView;
    private TextView minSpecialView;
    private View parkingKeyView;
    private TextView bjmpKeyView;

    private TextView parkingView;
    private TextView bjmpView;
    private TextView activityKeyView;
    private TextView activityView;
    /**
     * Set by showOrderDetail even when no view exists yet, and read by onClick to open the
     * activity page; both must be non-empty for a tap to do anything.
     */
    private String activityTitle;
    private String activityUrl;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout_ attributes on the layout's root element are not applied.
        View rootView = inflater.inflate(R.layout.fragment_pay_order, null);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        kmKeyView = (TextView) rootView.findViewById(R.id.tv_price_km_key);
        kmPriceView = (TextView) rootView.findViewById(R.id.tv_price_km);
        kmSpecialView = (TextView) rootView.findViewById(R.id.tv_price_km_special);

        minKeyView = (TextView) rootView.findViewById(R.id.tv_price_min_key);
        minPriceView = (TextView) rootView.findViewById(R.id.tv_price_min);
        minSpecialView = (TextView) rootView.findViewById(R.id.tv_price_min_special);

        parkingKeyView = rootView.findViewById(R.id.tv_price_parking_key);
        parkingView = (TextView) rootView.findViewById(R.id.tv_price_parking);
        bjmpKeyView = (TextView) rootView.findViewById(R.id.tv_price_bjmp_key);
        bjmpView = (TextView) rootView.findViewById(R.id.tv_price_bjmp);
        dynKeyView = (TextView) rootView.findViewById(R.id.tv_price_yd_key);
        dynPriceView = (TextView) rootView.findViewById(R.id.tv_price_yd);
        dynLayout = (RelativeLayout) rootView.findViewById(R.id.rl_yd);
        couponView = (TextView) rootView.findViewById(R.id.tv_youhui);
        actualPayView = (TextView) rootView.findViewById(R.id.tv_shifu);
        // The dynamic-price label and the activity label are the two clickable views here, and
        // onClick tells them apart by id.
        dynKeyView.setOnClickListener(this);
        activityKeyView = (TextView) rootView.findViewById(R.id.tv_price_activity_key);
        activityKeyView.setOnClickListener(this);
        activityView = (TextView) rootView.findViewById(R.id.tv_price_activity);
    }


    /**
     * Can be called before or after the view exists. A null detail is ignored, and the activity
     * title and URL are stored before the view check, so a call made while getView() is null only
     * primes the click handler and must be repeated to fill the rows.
     */
    public void showOrderDetail(PayOrderDetail orderDetail) {
        if (orderDetail == null) {
            return;
        }
        activityTitle = orderDetail.activityTitle;
        activityUrl = orderDetail.activityUrl;

        if (getView() == null) {
            return;
        }
        // Each text row is written only when its string is non-empty; otherwise the text from the
        // layout, or from an earlier call, stays.
        if (!TextUtils.isEmpty(orderDetail.distance)) {
            kmKeyView.setText(getString(R.string.payorder_mileage, orderDetail.distance));
        }
        if (!TextUtils.isEmpty(orderDetail.chargeDistance)) {
            kmPriceView.setText(getString(R.string.money_rmb, orderDetail.chargeDistance));
        }
        if (!TextUtils.isEmpty(orderDetail.mileageSpeciPriceDes)) {
            kmSpecialView.setText((orderDetail.mileageSpeciPriceDes));
        } else {
            kmSpecialView.setVisibility(View.GONE);
        }
        try {
            // totalTime must parse as a positive integer, and it is divided by 60 with integer
            // division, so "150" shows 2 and "59" shows 0. A non-numeric value throws, the
            // exception is swallowed and the label stays as it was.
            if (!TextUtils.isEmpty(orderDetail.totalTime) && Integer.parseInt(orderDetail.totalTime) > 0) {
                minKeyView.setText(getString(R.string.payorder_time, Integer.parseInt(orderDetail.totalTime) / 60));
            }
        } catch (Exception e) {
        }
        if (!TextUtils.isEmpty(orderDetail.chargeMin)) {
            minPriceView.setText(getString(R.string.money_rmb, orderDetail.chargeMin));
        }
        if (!TextUtils.isEmpty(orderDetail.timeSpeciPriceDes)) {
            minSpecialView.setText((orderDetail.timeSpeciPriceDes));
        } else {
            minSpecialView.setVisibility(View.GONE);
        }

        // Parking and bjmp are numeric, and a value of zero or below hides the whole parent row,
        // not just the amount.
        if (orderDetail.parkingFee > 0) {
            parkingView.setText(getString(R.string.money_rmb_float, orderDetail.parkingFee));
        } else {
            ((View) parkingView.getParent()).setVisibility(View.GONE);
        }
        if (orderDetail.bjmpPrice > 0) {
            bjmpView.setText(getString(R.string.money_rmb_float, orderDetail.bjmpPrice));
        } else {
            ((View) bjmpView.getParent()).setVisibility(View.GONE);
        }


        // The sign of dynPrice picks the up or down label, and Math.abs always shows the amount as
        // positive: -12.5 shows 12.5 under the down label. Zero hides the row. This is the only
        // row here that is set back to VISIBLE.
        if (orderDetail.dynPrice > 0) {
            dynKeyView.setText(R.string.return_car_dyn_fee_up);
            dynPriceView.setText(getString(R.string.money_rmb_float, Math.abs(orderDetail.dynPrice)));
            dynLayout.setVisibility(View.VISIBLE);
        } else if (orderDetail.dynPrice < 0) {
            dynKeyView.setText(R.string.return_car_dyn_fee_down);
            dynPriceView.setText(getString(R.string.money_rmb_float, Math.abs(orderDetail.dynPrice)));
            dynLayout.setVisibility(View.VISIBLE);
        } else {
            dynLayout.setVisibility(View.GONE);
        }

        // activityType picks which activity row is used. 1 uses the row holding activityKeyView, 2
        // uses the label, rule and price row, and 0 or any other value hides both.
        switch (orderDetail.activityType) {
            // Hides the row used by case 2, then fills the activityKeyView row with title and
            // amount only if a title exists; with no title that row is hidden as well.
            case 1:
                ((View) getView().findViewById(R.id.tv_returnCar_activityPriceLabel).getParent())
                        .setVisibility(View.GONE);
                if (!TextUtils.isEmpty(orderDetail.activityTitle)) {
                    activityKeyView.setText(orderDetail.activityTitle);
                    activityView.setText(getString(R.string.money_rmb_float, orderDetail.activityMoney));
                } else {
                    ((View) activityKeyView.getParent()).setVisibility(View.GONE);

                }
                break;
            case 2:
                ((View) activityKeyView.getParent()).setVisibility(View.GONE);
                // With an empty title the case-2 row keeps its layout state. With a title, the
                // label, rule and amount are filled, and then each extra flag is shown only for a
                // positive charge.
                if (!TextUtils.isEmpty(orderDetail.activityTitle)) {
                    ((TextView) getView().findViewById(R.id.tv_returnCar_activityPriceLabel))
                            .setText(orderDetail.activityTitle);
                    ((TextView) getView().findViewById(R.id.tv_returnCar_activityRule))
                            .setText(orderDetail.activityRule);
                    ((TextView) getView().findViewById(R.id.tv_returnCar_activtyPrice))
                            .setText(getString(R.string.money_rmb_float, orderDetail.activityMoney));
                    // A null or non-numeric value leaves chargeDistanceValue at 0, so the flag row is
                    // hidden, the same as for an empty or non-positive value.
                    double chargeDistanceValue = 0;
                    try {
                        chargeDistanceValue = Double.parseDouble(orderDetail.chargeDistance);
                    } catch (Exception e) {
                    }
                    if (!TextUtils.isEmpty(orderDetail.chargeDistance) && chargeDistanceValue > 0) {
                        getView().findViewById(R.id.tv_returnCar_extraKmFlag).setVisibility(View.VISIBLE);
                    } else {
                        ((View) getView().findViewById(R.id.tv_returnCar_extraKmFlag).getParent())
                                .setVisibility(View.GONE);
                    }
                    // Parsed in the same way as chargeDistance: "12.5" shows the minutes flag,
                    // while "0", null or text hides the flag's parent row.
                    double chargeMinValue = 0;
                    try {
                        chargeMinValue = Double.parseDouble(orderDetail.chargeMin);
                    } catch (Exception e) {
                    }
                    if (!TextUtils.isEmpty(orderDetail.chargeMin) && chargeMinValue > 0) {
                        getView().findViewById(R.id.tv_returnCar_extraMinFlag).setVisibility(View.VISIBLE);
                    } else {
                        ((View) getView().findViewById(R.id.tv_returnCar_extraMinFlag).getParent())
                                .setVisibility(View.GONE);
                    }
                }
                break;
            case 0:
            default:
                ((View) getView().findViewById(R.id.tv_returnCar_activityPriceLabel).getParent())
                        .setVisibility(View.GONE);
                ((View) activityKeyView.getParent()).setVisibility(View.GONE);
                break;
        }

        try {
            // The coupon is compared as a number but shown as its original string, so "5.50"
            // prints as 5.50. An empty, zero or negative value, or one that fails to parse
            // (through the catch), falls back to a fixed message.
            if (!TextUtils.isEmpty(orderDetail.couponDiscount) && Double.parseDouble(orderDetail.couponDiscount) > 0) {
                couponView.setText(getString(R.string.money_rmb, orderDetail.couponDiscount));
            } else {
                couponView.setText("无可用优惠券");
            }
        } catch (Exception e) {
            couponView.setText("无可用优惠券");
        }

        if (!TextUtils.isEmpty(orderDetail.chargeActual)) {
            actualPayView.setText(getString(R.string.money_rmb, orderDetail.chargeActual));
        }
    }

    @Override
    public void onClick(View view) {
        // The dynamic-price page URL is the API base from ServerUrls joined to a path held in
        // resources.
        if (view.getId() == R.id.tv_price_yd_key) {
            startActivity(WebViewActvity.createIntent(getActivity(), getResources().getString(R.string.html_title_dyn_price),
                    ServerUrls.getApiUrl() + getString(R.string.html_url_dyn_price)));
        } else if (view.getId() == R.id.tv_price_activity_key) {
            // Does nothing until showOrderDetail has stored both a title and a URL.
            if (!TextUtils.isEmpty(activityTitle) && !TextUtils.isEmpty(activityUrl)) {
                startActivity(WebViewActvity.createIntent(getActivity(), activityTitle, activityUrl));
            }
        }
    }
}
