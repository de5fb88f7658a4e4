/*
 * A modal dialog for choosing why a trip is cancelled. Builder collects the fee, cancel time,
 * default reason, reason list and listener, and the constructor fills views that createContentView
 * has already inflated. Reasons fill a grid in even numbers; with an odd count, the last one gets
 * its own separate text view. selectedReason holds a regionId, not a position. The adapter
 * highlights the item whose regionId matches, and each click handler updates it and redraws the
 * grid before it reports to the listener.
 */
package com.soltevel.app.car.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.entity.Region;
import com.soltevel.app.car.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

public class CancelTripDialog extends BaseDialog {

    private View rootView;
    private ImageButton closeButton;
    private TextView timeoutFeeText;
    private TextView cancelTimeText;
    private GridView reasonGrid;
    private TextView lastReasonText;
    /**
     * Public. A tap on a grid cell enables it, and a tap on it calls the listener's onClose.
     */
    public TextView commitButton;
    /**
     * Holds a regionId. It is -1 only until the constructor copies the builder's default, which is
     * 0 unless set.
     */
    private int selectedReason = -1;

    private Resources resources;
    private Builder builder;

    public interface CancelListener {
        void onClose();
        void onConfirm();
    }

    /**
     * Relies on the base constructor having run createContentView, because the view fields are
     * used right after super returns. The last-reason view starts in the same unselected style the
     * adapter gives grid cells.
     */
    public CancelTripDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        this.resources = builder.context.getResources();
        this.lastReasonText.setBackgroundResource(R.drawable.common_bg_round_coner_white);
        this.lastReasonText.setTextColor(resources.getColor(R.color.c2));
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                cancel();
            }
        });

        // The fee row shows only for a positive fee. The formatted amount sits inside an orange
        // font tag between string resources, and the whole text is rendered as HTML.
        if (builder != null && builder.fee > 0) {
            timeoutFeeText.setVisibility(View.VISIBLE);
            timeoutFeeText.setText(Html.fromHtml(
                    resources.getString(R.string.dialog_cancel_timeout_fee_1)
                    + "<font color='#ff6c3e'>"
                    + resources.getString(R.string.dialog_cancel_timeout_fee_2) +
                    FormatUtils.formatMoney(builder.fee) + "</font>"
                    + resources.getString(R.string.dialog_cancel_timeout_fee_3)));
        } else {
            timeoutFeeText.setVisibility(View.GONE);
        }



        if (builder != null) {
            // The cancel time is inserted as a plain integer and highlighted the same way.
            cancelTimeText.setText(Html.fromHtml(resources.getString(R.string.fetch_car_cancel_time1)
                    + "<font color='#ff6c3e'>"
                    + builder.cancelTime
                    + "</font>" + resources.getString(R.string.fetch_car_cancel_time2)));
            selectedReason = builder.defaultReason;

        }

        // If reasons was set to null, the grid gets no adapter and none of the three click
        // handlers is attached.
        if (builder != null && builder.reasons != null) {
            // Last one
            final Region lastReason = builder.reasons.isEmpty() ? null
                    : builder.reasons.get(builder.reasons.size() - 1);

            // An empty list passes a null reason, which updateLastReason never reads because its
            // count check fails first.
            updateLastReason(builder.reasons.size(), lastReason);

            final ReasonAdapter adapter = new ReasonAdapter(builder.context);
            reasonGrid.setAdapter(adapter);
            reasonGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // The tag carries the regionId the adapter last bound to this cell, so
                    // recycled cells report the reason they currently show.
                    ReasonViewHolder viewHolder = (ReasonViewHolder) view.getTag();
                    selectedReason = viewHolder.reasonId;
                    adapter.notifyDataSetChanged();
                    // With an even count, the grid holds every reason, and tapping its last cell
                    // confirms at once; any other tap only selects and enables commit. With 4
                    // reasons, position 3 calls onConfirm and positions 0 to 2 enable commit; with
                    // 5, the grid shows 4 and no grid tap confirms.
                    if (builder.reasons.size() % 2 == 0 && position == builder.reasons.size() - 1) {
                        if (builder.listener != null) {
                            CancelTripDialog.this.builder.listener.onConfirm();
                        }
                    } else {
                        commitButton.setEnabled(true);
                    }

                }
            });
            lastReasonText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Tapping the separate last reason both selects it and confirms.
                    selectedReason = lastReason.regionId;
                    adapter.notifyDataSetChanged();
                    if (builder.listener != null) {
                        CancelTripDialog.this.builder.listener.onConfirm();
                    }
                }
            });

            commitButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The commit view reports onClose, not onConfirm.
                    if (builder.listener != null) {
                        builder.listener.onClose();
                    }
                }
            });
        }

    }

    /**
     * The regionId of the tapped reason, or the builder's default if nothing was tapped.
     */
    public int getSelectedReason() {
        return selectedReason;
    }

    @Override
    public void show() {
        // Places the dialog a tenth of the screen height below the top, centred horizontally; on a
        // 1920-pixel screen y is 192.
        super.showSized(0.75f, 0.9f);
        Window window = getWindow();
        window.getAttributes().y = (int) (AppManager.getInstance().getScreenHeight() * 0.1);
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
    }

    private void updateLastReason(int reasonSize, Region reason) {
        // The separate view shows only for an odd, non-zero count: 5 reasons put the fifth here,
        // while 4 or 0 hide it.
        if (reasonSize > 0 && reasonSize % 2 != 0) {
            lastReasonText.setText(reason.regionName);
            lastReasonText.setVisibility(View.VISIBLE);
        } else {
            lastReasonText.setVisibility(View.GONE);
        }
    }

    @Override
    protected View createContentView() {
        rootView = layoutInflater.inflate(R.layout.dialog_cancel, null);

        closeButton = (ImageButton) rootView.findViewById(R.id.ib_close);
        timeoutFeeText = (TextView) rootView.findViewById(R.id.tv_timeout_fee);
        cancelTimeText = (TextView) rootView.findViewById(R.id.tv_cancel_time);
        reasonGrid = (GridView) rootView.findViewById(R.id.gv);
        lastReasonText = (TextView) rootView.findViewById(R.id.tv_last_reason);
        commitButton = (TextView) rootView.findViewById(R.id.tv_commit);
        return rootView;
    }


    /**
     * Setters chain. build() creates a new dialog on each call and keeps the latest one in dialog.
     */
    public static class Builder {
        private Context context;
        /**
         * Starts empty, so an unset list gives an empty grid; setReasons may replace it with null.
         */
        private List<Region> reasons = new ArrayList<Region>();
        /**
         * Stays 0 when not set, and 0 is then taken as the selected regionId.
         */
        private int defaultReason;
        private double fee;
        private CancelTripDialog dialog;
        private CancelListener listener;
        private int cancelTime;



        public Builder(Context context) {
            this.context = context;
        }

        public CancelTripDialog build() {
            dialog = new CancelTripDialog(this);
            return dialog;
        }

        public Builder setFee(double fee) {
            this.fee = fee;
            return this;
        }

        public Builder setCancelTime(int cancelTime) {
            this.cancelTime = cancelTime;
            return this;
        }

        public Builder setListener(CancelListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setReasons(List<Region> reasons) {
            this.reasons = reasons;
            return this;
        }

        public Builder setDefaultReason(int defaultReason) {
            this.defaultReason = defaultReason;
            return this;
        }
    }

    private static class ReasonViewHolder {
        LinearLayout parentLayout;
        TextView reasonText;
        int reasonId;

        /**
         * Stores the holder as the view's tag, so getView and the grid click listener can recover
         * it from the view alone.
         */
        public static ReasonViewHolder bind(View view) {
            ReasonViewHolder holder =  new ReasonViewHolder();
            holder.parentLayout = (LinearLayout) view.findViewById(R.id.ll_parent);
            holder.reasonText = (TextView) view.findViewById(R.id.tv_reason);
            view.setTag(holder);
            return holder;
        }
    }

    private class ReasonAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public ReasonAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            // For a non-null list, gives the even number of reasons the grid shows: 4 stays 4, 5
            // drops to 4 because the fifth goes to the separate view, and 0 gives 0.
            if (builder == null || (builder != null && builder.reasons == null) && builder != null && builder.reasons.size() == 0) {
                return 0;
            } else {
                if (builder.reasons.size() % 2 == 0) {
                    return builder.reasons.size();
                } else {
                    return builder.reasons.size() - 1;
                }
            }
        }

        /**
         * The click path never calls getItem or getItemId; it reads the holder tag instead.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A holder is created only for a newly inflated cell; recycled cells reuse theirs.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dialog_cancel_reason_item, null);
                ReasonViewHolder.bind(convertView);
            }
            ReasonViewHolder holder = (ReasonViewHolder) convertView.getTag();
            Region region = builder.reasons.get(position);
            holder.reasonId = region.regionId;
            // Both background and text colour are set on every bind, because a recycled cell may
            // still carry an earlier highlight.
            if (region.regionId == selectedReason) {
                holder.reasonText.setBackgroundResource(R.drawable.common_btn_blue_n);
                holder.reasonText.setTextColor(resources.getColor(R.color.c1));
            } else {
                holder.reasonText.setBackgroundResource(R.drawable.common_bg_round_coner_white);
                holder.reasonText.setTextColor(resources.getColor(R.color.c2));
            }
            holder.reasonText.setText(region.regionName);
            return convertView;
        }
    }
}
