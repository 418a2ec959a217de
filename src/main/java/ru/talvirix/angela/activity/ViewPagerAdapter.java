/*
 * Gives a pager one full-screen ImageView per image address. Each page is built when the pager
 * asks for its position and removed when the pager lets it go, and the page object handed back is
 * the view itself.
 */
package ru.talvirix.angela.activity;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Shows each image address full-screen, one page each.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<String> images;

    public ViewPagerAdapter(Context context, ArrayList<String> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the ImageView that instantiateItem returned, so identity decides.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        // Glide fills the view later, scaled to fit inside it, while the page is added to the
        // container at once.
        Glide.with(context).load(images.get(position)).fitCenter().into(imageView);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
