/*
 * Pages through a list of images. onCreate takes the "urls" list, or a one-item list built from
 * "url", sizes photoViews to match and opens the pager on the page of "url". ViewPhotoPagerAdapter
 * builds a PhotoView per page, loads its image with Glide and records it in photoViews, so the
 * menu's save action can take the current page's view and URL. The toolbar title tracks the
 * selected page as position over total, and tapping an image toggles the app bar.
 */
package com.ms.iportal.app.common;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.appbar.AppBarLayout;
import com.ms.asmi.framework.struct.Attribute;
import com.ms.asmi.framework.util.AlertHelper;
import com.ms.asmi.framework.util.Validate;
import com.ms.iportal.R;
import com.ms.iportal.buffer.struct.EPair;
import com.ms.iportal.controls.HackyViewPager;
import com.ms.iportal.ega.AbstractSysActivity;
import com.ms.iportal.facade.inner.BSDialog;
import com.ms.iportal.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class ViewPhotoPagerActivity extends AbstractSysActivity {
    protected static final String TAG = ViewPhotoPagerActivity.class.getSimpleName();



    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.view_pager)
    HackyViewPager viewPager;
    @BindView(R.id.toolbarTitle)
    TextView toolbarTitle;
    @BindView(R.id.appbar)
    AppBarLayout appbar;


    private Attribute attribute ;
    private List<String> urls = null ;
    /**
     * Holds one slot per URL, filled by the adapter when it creates that page; slots for pages
     * never created stay null.
     */
    private PhotoView[] photoViews = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_common_viewphotos);
        ButterKnife.bind(this);
        attribute = toAttribute();
        if(attribute == null ){
            AlertHelper.show(this, "ATTR参数不能为空.",true);
            return ;
        }

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        this.setSupportActionBar(toolbar);

        // Unchecked cast: the attribute must hold a List of String or be absent.
        urls   = (List<String>)attribute.get("urls");
        String url = attribute.getString("url");
        // A lone "url" is wrapped in a one-element list, so single and multiple images follow one
        // path.
        if(Validate.isEmpty(urls)){
            urls = new ArrayList<>(1);
            urls.add(url);
        }

        if(Validate.isEmpty(urls)){
            AlertHelper.show(this, "urls参数不能为空.",true);
            return ;
        }

        // Allocated before the adapter is set, since instantiateItem writes into it.
        photoViews = new PhotoView[urls.size()];
        // fall back to the first page when url is not in the list
        int currIndex = Validate.isEmpty(url) ? 0 : Math.max(0, urls.indexOf(url));
        // The adapter reads the list reference when it is built, so urls must be final by this
        // point.
        viewPager.setAdapter(new ViewPhotoPagerAdapter(this));
        viewPager.setCurrentItem(currIndex);
        // Positions are 0-based and the title is 1-based, so index 2 of 5 images shows (3/5).
        toolbarTitle.setText("查看图片(" + (currIndex+1) + "/" + urls.size()+")");
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {}

            @Override
            public void onPageScrollStateChanged(int i) {}

            @Override
            public void onPageSelected(int i) {
                toolbarTitle.setText("查看图片(" + (i+1) + "/" + urls.size()+")");
            }
        });
    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_rightmore, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if(menuItem.getTitle() != null ){
            List<EPair> datas = new ArrayList<>();
            datas.add(new EPair("2", "保存到图库"));

            BSDialog.createDialog(this,(pair)->{
                if(pair != null ){
                    if("2".equals(pair.getKey())){
                        // The current page has been instantiated, so its slot is set; destroyItem
                        // leaves slots as they are, and a re-created page overwrites its slot.
                        PhotoView photoView = photoViews[viewPager.getCurrentItem()] ;
                        ImageUtils.saveImage(this,photoView,urls.get(viewPager.getCurrentItem()));

                    }
                }
            }).show(datas);
        }else {
            this.finish();
        }
        return true;
    }



    /**
     * Declared static, so it holds no implicit outer reference; it keeps the activity explicitly
     * and shares that activity's urls list object.
     */
    static class ViewPhotoPagerAdapter extends PagerAdapter {
        private ViewPhotoPagerActivity activity;
        private List<String> urls = null ;

        public ViewPhotoPagerAdapter(ViewPhotoPagerActivity activity) {
            this.activity = activity;
            urls = activity.urls;
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            // Overwrites any view stored for this position earlier, so the slot names the latest
            // view created for the page.
            activity.photoViews[position] = photoView;

            // Tapping the image shows or hides the app bar, giving a full-screen view.
            photoView.setOnClickListener(e->{
                activity.appbar.setVisibility(activity.appbar.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            });
            final String imgUrl = urls.get(position);

            Glide.with(activity)
                    .load(imgUrl)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            AlertHelper.show(activity, "加载图片失败.");
                            // On failure the page shows the imgno placeholder and an alert, and
                            // each failed page alerts separately.
                            photoView.setImageResource(R.drawable.imgno);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                            return false;
                        }
                    })
                    .crossFade()
                    .into(photoView);

            container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
            // The view itself is the page key, which isViewFromObject compares by identity and
            // destroyItem removes.
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


}
