/*
 * Shows a shared list of service fees, splitting each price into a whole-number text and a
 * separate cents-and-currency text. One static adapter and list serve every caller of instance().
 * getView formats the same amount twice, once with formatPriceInteger and once with
 * formatPriceSufix, so 12.75 shows as "12" beside ",75" and the currency sign.
 */
package net.calroza.metrobel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

import net.calroza.metrobel.AppContext;
import net.calroza.metrobel.R;
import net.calroza.metrobel.model.ServiceFee;

public class ServiceFeeListAdapter extends BaseAdapter {

    private static ServiceFeeListAdapter serviceFeeAdapter;
    private static List<ServiceFee> services;

    private ServiceFeeListAdapter(){}

    public static ServiceFeeListAdapter instance(){
        if (serviceFeeAdapter == null) {
            serviceFeeAdapter = new ServiceFeeListAdapter();
            services = new ArrayList<>();
        }
        return serviceFeeAdapter;
    }

    @Override
    public int getCount() {
        return services.size();
    }

    @Override
    public ServiceFee getItem(int position) {
        return services.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        Context context = AppContext.getContext();
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.item_service_fee_list, null);

            // configure view holder
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.serviceFeeName = (TextView) view.findViewById(R.id.serviceFeeName);
            viewHolder.serviceFeePrice = (TextView) view.findViewById(R.id.serviceFeePrice);
            viewHolder.serviceFeePriceSufix = (TextView) view.findViewById(R.id.serviceFeePriceSufix);
            view.setTag(viewHolder);
        }

        final ServiceFee item = getItem(position);
        if (item != null) {
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.serviceFeeName.setText(item.getServiceFeeTitle());

            holder.serviceFeePrice.setText(formatPriceInteger(item.getServiceFeeAmount()));
            holder.serviceFeePriceSufix.setText(formatPriceSufix(item.getServiceFeeAmount()));
        }

        return view;
    }

    /**
     * Rounds to cents as the suffix does, then truncates toward zero. For example, 12.75 gives
     * "12" and -1.5 gives "-1". A null amount fails when it is unboxed.
     */
    private String formatPriceInteger(Double serviceFeeAmount) {
        // new BigDecimal(double) keeps the exact binary value, and rounding to cents uses
        // HALF_EVEN, the same rule DecimalFormat applies by default in the suffix.
        BigDecimal bg = new BigDecimal(serviceFeeAmount).setScale(2, RoundingMode.HALF_EVEN);
        // The sign is read before truncation so small negatives keep it: -0.40 gives sign "-" and
        // integer 0, so the text is "-0".
        String sign = bg.signum() < 0 ? "-" : "";
        bg = bg.abs().setScale(0, RoundingMode.DOWN);
        return  sign + bg.toString();
    }

    /**
     * Prints only the two-digit fraction. Zero integer digits are allowed, the minus sign is
     * dropped because formatPriceInteger shows it, and the separator is forced to a comma in any
     * locale. For example, 12.75 gives ",75" and -1.5 gives ",50", each followed by a space and
     * the currency sign.
     */
    private String formatPriceSufix(Double serviceFeeAmount) {
        DecimalFormat df = new DecimalFormat(".00 \u20ac");
        df.setMaximumIntegerDigits(0);
        df.setNegativePrefix("");
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator(',');
        df.setDecimalFormatSymbols(symbols);
        return df.format(serviceFeeAmount);
    }

    /**
     * None of these notify observers; call notifyDataSetChanged after changing the list.
     */
    public void add(ServiceFee serviceFee) {
        services.add(serviceFee);
    }

    public void addAll(List<ServiceFee> serviceFeeCollection) {
        services.addAll(serviceFeeCollection);
    }

    public void clear() {
        services.clear();
    }

    private static class ViewHolder {
        public TextView serviceFeeName;
        public TextView serviceFeePrice;
        public TextView serviceFeePriceSufix;
    }

}
