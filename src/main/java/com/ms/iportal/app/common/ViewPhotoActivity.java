/*
 * Shows one image in a zoomable PhotoView. onCreate validates the "url" attribute, sets the
 * toolbar title and starts downloadFile, which has Glide fetch the image into the view. A
 * LoadingDialog stays up until the load succeeds or fails.
 */
package com.ms.iportal.app.common;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.ms.asmi.framework.struct.Attribute;
import com.ms.asmi.framework.util.AlertHelper;
import com.ms.asmi.framework.util.LoadingDialog;
import com.ms.iportal.R;
import com.ms.iportal.ega.AbstractSysActivity;
import com.ms.iportal.facade.AppContext;

import org.apache.commons.io.FilenameUtils;

public class ViewPhotoActivity extends AbstractSysActivity {
    private PhotoView mPhotoView;

    @BindView(R.id.toolbarTitle)
    TextView toolbarTitle;
    private Attribute attribute ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_common_viewphoto);
        ButterKnife.bind(this);
        attribute = toAttribute();
        // A missing attribute set or an empty "url" shows an alert and returns before the toolbar
        // or photo view are set up.
        if(attribute == null || attribute.isEmpty("url")){
            AlertHelper.show(this, "URL参数不能为空.",true);
            return ;
        }


        String url = attribute.getString("url");
        String title = attribute.getString("title");
        // Without a title, the file's base name is used, so "img/p1.jpg" yields "p1".
        if(title == null){
            title = FilenameUtils.getBaseName(url);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);

        toolbarTitle.setText(title);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        this.setSupportActionBar(toolbar);


        mPhotoView = findViewById(R.id.iv_photo);
        mPhotoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        downloadFile(url);
    }



    private void downloadFile(String apath){
        LoadingDialog loading = new LoadingDialog();
        loading.show(getFragmentManager(),"");

        // The request URL is the app's base URL string with apath appended directly, so apath is
        // read as a path relative to it.
        Glide.with(this)
                .load(AppContext.getBaseURL(this) + apath)
                .listener(new RequestListener<String,GlideDrawable>(){
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        AlertHelper.show(ViewPhotoActivity.this,"加载图片失败.");
                        loading.dismiss();
                        // Returning false in both callbacks leaves Glide's own handling in place,
                        // so Glide still delivers the result to the view.
                        return false;
                    }
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                        loading.dismiss();
                        return false;
                    }
                }).into(mPhotoView);
    }


    /**
     * Any item closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        this.finish();
        return true;
    }
}
