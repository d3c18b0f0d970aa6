/*
 * Supplies printer models to a list or spinner widget and shows each model's localized
 * description. Unlike the configuration adapter, each row's id is the model's numeric value, and
 * the same value is stored as the row view's tag so that code holding only the view can recover
 * the model.
 */
package it.solvatia.rtextractor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.solvatia.rtextractor.R;
import it.solvatia.rtextractor.classes.print.PrinterModel;
import it.solvatia.rtextractor.helpers.LocalizationHelper;

import java.util.List;

public class PrinterModelsAdapter extends BaseAdapter {

    private final List<PrinterModel> printerModels;
    private final Context context;

    public PrinterModelsAdapter(Context context, List<PrinterModel> printerModels) {
        this.context = context;
        this.printerModels = printerModels;
    }

    @Override
    public int getCount() {
        return printerModels.size();
    }

    @Override
    public Object getItem(int index) {
        return printerModels.get(index);
    }

    @Override
    public long getItemId(int index) {
        // The model's int value widens to long, so two models sharing a value also share an id.
        return printerModels.get(index).getValue();
    }

    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.spinner_printermodels_row, null);
        }

        PrinterModel printerModel = printerModels.get(index);
        TextView txtPrinterDescription = view.findViewById(R.id.txtPrinterModelName);
        txtPrinterDescription.setText(LocalizationHelper.getPrinterModelDescription(context, printerModel));
        // The tag is set again on every call, so a reused view never keeps the tag of the row it
        // showed before.
        view.setTag(printerModel.getValue());

        return view;
    }
}
