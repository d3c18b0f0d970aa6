/*
 * Feeds a list widget with printer configurations, one row per entry showing the entry's name. The
 * widget calls getCount and then getView with positions in that range; a row layout is inflated
 * only when no view is offered for reuse, and after that only the text is rebound on each call.
 */
package it.solvatia.rtextractor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.solvatia.rtextractor.R;
import it.solvatia.rtextractor.classes.print.PrinterConfigurationData;

import java.util.List;

public class PrinterConfigurationsAdapter extends BaseAdapter {

    private final List<PrinterConfigurationData> printerConfigurationDataList;
    private final Context context;

    public PrinterConfigurationsAdapter(List<PrinterConfigurationData> printerConfigurationDataList, Context context) {
        this.printerConfigurationDataList = printerConfigurationDataList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return printerConfigurationDataList.size();
    }

    @Override
    public Object getItem(int i) {
        return printerConfigurationDataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id zero, so ids cannot tell rows apart; callers must go by position or
        // by getItem.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A reused row already holds the layout, so inflating again would only waste work.
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.listview_printer_config_row, null);

        TextView txtPrinterDescription = view.findViewById(R.id.txtPrinterDescription);
        txtPrinterDescription.setText(printerConfigurationDataList.get(i).getName());

        return view;
    }
}
