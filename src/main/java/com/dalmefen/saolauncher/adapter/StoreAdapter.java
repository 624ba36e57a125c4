/*
 * Binds App entries to store rows through the BitmapAdapter hooks. inflateView creates a row, and
 * updateView fills in the name and a price label and asks grabImage to load the image from the
 * app's URL. The price label is "installed" when the package is present, "free" at price zero, and
 * otherwise a US currency amount.
 */
package com.dalmefen.saolauncher.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmefen.saolauncher.R;
import com.dalmefen.saolauncher.orb.app.App;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class StoreAdapter extends BitmapAdapter<App> {
    public StoreAdapter(Context context, List<App> apps) {
        super(context, apps);
    }

    @Override
    public View inflateView() {
        return View.inflate(getContext(), R.layout.view_list_item_store_theme, null);
    }

    @Override
    public void updateView(View view, App app) {
        TextView text = (TextView) view.findViewById(R.id.text1);
        TextView price = (TextView) view.findViewById(R.id.text2);
        ImageView image = (ImageView) view.findViewById(R.id.image1);

        text.setText(app.getName());
        price.setText(formatPrice(app));
        grabImage(view, image, app.getImageUrl());
    }

    /**
     * The installed check comes first, so an installed paid app still shows the installed label. A
     * price of 3 formats as "$3.00".
     */
    private String formatPrice(App app) {
        if (App.doesPackageExists(getContext(), app.getPackageName())) {
            return getContext().getString(R.string.store_price_installed);
        } else if (app.getPrice() == 0) {
            return getContext().getString(R.string.store_price_free);
        } else {
            return NumberFormat.getCurrencyInstance(Locale.US).format(app.getPrice());
        }
    }
}
