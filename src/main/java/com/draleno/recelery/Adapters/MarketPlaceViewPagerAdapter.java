/*
 * Feeds a ViewPager with one page per image URL, each inflated from a layout and loaded with
 * Glide. instantiateItem returns the page view itself as its key, so isViewFromObject compares by
 * identity and destroyItem removes that same view.
 */
package com.draleno.recelery.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.draleno.recelery.R;

import java.util.List;

public class MarketPlaceViewPagerAdapter extends PagerAdapter {
    private Context context;
    private List<String> images;

    public MarketPlaceViewPagerAdapter(Context context, List<String> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated without a root, so layout parameters on the layout's root element are not
        // applied.
        View view = LayoutInflater.from(context).inflate(R.layout.image_marketplace_view_pager, null);
        ImageView imageView = view.findViewById(R.id.imageView);
        Glide.with(context).load(images.get(position)).into(imageView);
        ViewPager viewPager = (ViewPager) container;
        // Added at child index 0; the ViewPager places pages by their own positions, not by child
        // order.
        viewPager.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewPager viewPager = (ViewPager) container;
        viewPager.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
