/*
 * Binds sale-event products into grid cells showing a name, a current price, a struck-through
 * original price and an image. Each product's image loads in two steps. getView shows a progress
 * bar and requests the image_url picture. Whichever callback the TwoPicturesImageView fires next,
 * loadSecondImage swaps the progress bar for the image and queues a load of image_hr_url. View
 * lookups are cached in a ViewDefinition stored as each cell's tag.
 */
package com.wellenix.models.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrotor.eventyalibrary.helpers.images.TwoPicturesImageView;
import com.wellenix.AppController;
import com.wellenix.MainActivity;
import com.wellenix.R;
import com.wellenix.models.objects.SaleEventProduct_Object;

import java.util.ArrayList;

public class Adapter_SaleEventsProducts extends ArrayAdapter<SaleEventProduct_Object> {

    public ArrayList<SaleEventProduct_Object> itemsArrayList;
    private Integer listItemView;
    private FragmentActivity activity;
    private View gridItem;
    private LayoutInflater layoutInflater;

    /**
     * Holds one cell's child views, found once when the cell is inflated and reused on every later
     * bind.
     */
    class ViewDefinition {
        public TwoPicturesImageView itemImage;
        public TextView itemName;
        public TextView itemPrice;
        public TextView itemOldPrice;
        public ProgressBar itemImageLoader;
    }

    public Adapter_SaleEventsProducts(FragmentActivity _activity, Integer listItemView, ArrayList<SaleEventProduct_Object> _itemsArrayList) {
        super(_activity, listItemView, _itemsArrayList);
        this.itemsArrayList = _itemsArrayList;
        this.listItemView = listItemView;
        activity = _activity;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        gridItem = convertView;
        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewDefinition holder;

        if (gridItem == null) {
            holder = new ViewDefinition();
            gridItem = new View(activity);
            gridItem = layoutInflater.inflate(listItemView, null);

            holder.itemImage = (TwoPicturesImageView) gridItem.findViewById(R.id.itemImage);
            holder.itemName = (TextView) gridItem.findViewById(R.id.itemName);
            holder.itemPrice = (TextView) gridItem.findViewById(R.id.itemPrice);
            holder.itemOldPrice = (TextView) gridItem.findViewById(R.id.itemOldPrice);
            holder.itemImageLoader = (ProgressBar)gridItem.findViewById(R.id.itemImageLoading);

            gridItem.setTag(holder);
        } else {
            holder = (ViewDefinition)gridItem.getTag();
            holder.itemImageLoader.setVisibility(View.GONE);
            holder.itemImage.setVisibility(View.VISIBLE);
        }

        // Every bind, new or recycled, starts with the spinner showing and the image hidden. The
        // image becomes visible only when loadSecondImage runs.
        holder.itemImageLoader.setVisibility(View.VISIBLE);
        holder.itemImage.setVisibility(View.INVISIBLE);

        // The product reference is final so that the image callbacks below can capture it.
        final SaleEventProduct_Object currentMessage = itemsArrayList.get(position);
        if ((holder != null) && (currentMessage != null)) {

            holder.itemName.setText(currentMessage.getName());
            holder.itemName.setTag(R.id.categoryId, currentMessage.getId());
            holder.itemName.setTag(R.id.categoryName, currentMessage.getName());
            holder.itemName.setTypeface(MainActivity.tf);

            // The price text is the price followed by the currency, e.g. 120 and a currency code
            // give "120 " plus that code.
            holder.itemPrice.setText(currentMessage.getPrice() + " " + currentMessage.getCurrency());
            holder.itemPrice.setTypeface(MainActivity.tf);

            holder.itemOldPrice.setText(currentMessage.getOriginal_price() + " " + currentMessage.getCurrency());
            holder.itemOldPrice.setTypeface(MainActivity.tf);
            // OR-ing in the strike-through flag keeps the view's other paint flags intact.
            holder.itemOldPrice.setPaintFlags(holder.itemOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            // Set the image
            AppController.getInstance().getImageLoader();
            // Clearing first prevents a recycled cell from showing the previous product's picture
            // while the new one loads.
            holder.itemImage.clear();
            // This is a final alias of the holder for the anonymous listener, since the local
            // holder variable is not final.
            final ViewDefinition definition = holder;
            // All three outcomes (success, error and already loaded) lead to the same step, so the
            // spinner is removed and the high-res request is made even when the first image fails.
            holder.itemImage.setResponseListener(new TwoPicturesImageView.ResponseListener() {
                @Override
                public void onSuccess() {
                    loadSecondImage(definition, currentMessage);
                }

                @Override
                public void onError() {
                    loadSecondImage(definition, currentMessage);
                }

                @Override
                public void onAlreadyLoaded() {
                    loadSecondImage(definition, currentMessage);
                }
            });

            // This is the first of the two loads. Its callbacks trigger loadSecondImage, which
            // issues the image_hr_url request with the flag set to false.
            holder.itemImage.setImageUrl(currentMessage.getImage_url(), AppController.getInstance().getmImageLoader(), true);
        }

        return gridItem;
    }

    /**
     * This runs from a TwoPicturesImageView callback. It reveals the image view, then posts the
     * high-res load instead of calling it directly, so the load starts after the current callback
     * returns.
     */
    private void loadSecondImage(final ViewDefinition holder, final SaleEventProduct_Object currentMessage) {
        holder.itemImageLoader.setVisibility(View.GONE);
        holder.itemImage.setVisibility(View.VISIBLE);

        // new Handler() binds to the calling thread's Looper, so the posted load runs later on
        // that same thread.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                holder.itemImage.setImageUrl(currentMessage.getImage_hr_url(),
                        AppController.getInstance().getmImageLoader(),
                        false);
            }
        });
    }
}
