/*
 * Displays a remote PDF. onCreate reads the URL and display name from the launch attributes, and
 * downloadFile fetches the document, copies it into the downloads folder and loads that copy into
 * the PDFView. The class itself receives the viewer's load, page-change and page-error callbacks.
 * The field file links the download to the options menu, whose "open with another app" entry hands
 * that copy, or a separately downloaded "shareurl" file, to ShareUtils.
 */
package com.ms.iportal.app.common;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.ms.asmi.framework.buffer.Activities;
import com.ms.asmi.framework.controls.EasyProgressBarLoading;
import com.ms.asmi.framework.struct.Attribute;
import com.ms.asmi.framework.util.AlertHelper;
import com.ms.asmi.framework.util.FileDownload;
import com.ms.asmi.framework.util.PathUtils;
import com.ms.asmi.framework.util.Validate;
import com.ms.iportal.R;
import com.ms.iportal.buffer.struct.EPair;
import com.ms.iportal.ega.AbstractSysActivity;
import com.ms.iportal.egi.IClickAction;
import com.ms.iportal.facade.AppContext;
import com.ms.iportal.facade.inner.BSDialog;
import com.ms.iportal.utils.ShareUtils;
import com.shockwave.pdfium.PdfDocument;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class ViewPdfActivity extends AbstractSysActivity implements
        OnPageChangeListener, OnLoadCompleteListener,
        OnPageErrorListener {

    private static final String TAG = ViewPdfActivity.class.getSimpleName();

    @BindView(R.id.progressBar)
    EasyProgressBarLoading progressBar;

    @BindView(R.id.pdfView)
    PDFView pdfView;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbarTitle)
    TextView toolbarTitle;

    /**
     * Passed as defaultPage when the PDF loads, where 0 is the first page; onPageChanged leaves it
     * untouched.
     */
    Integer pageNumber = 0;

    private Attribute attribute ;
    private String url;
    private String filename;
    /**
     * Lets the lambdas and the anonymous IClickAction reach the activity; inside the anonymous
     * class, this would mean the action object.
     */
    private ViewPdfActivity self = this ;

    /**
     * Local copy of the downloaded PDF; it is null until the copy in downloadFile succeeds and is
     * reset to null when that copy fails.
     */
    private File file = null ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_viewpdf);
        // Must follow setContentView, since the bound views are looked up in the inflated layout.
        ButterKnife.bind(this);
        attribute = toAttribute();
        // "url" wins; when it is absent, the "apath" value is used as the default.
        url = attribute.getString("url", attribute.getString("apath"));
        // An empty URL stops setup before the toolbar is configured or any download starts.
        if(Validate.isEmpty(url)){
            AlertHelper.show(Activities.shared().topActivity(), "URL不能为空.",true);
            return ;
        }

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        filename = attribute.getString("filename", "").trim();
        // Without a "filename" attribute, the last path segment of the URL serves as both title
        // and copy name, so "docs/report.pdf" gives "report.pdf".
        if(filename.isEmpty()) {
            filename = FilenameUtils.getName(url);
        }
        toolbarTitle.setText(filename);
        this.setSupportActionBar(toolbar);
        // The check is a case-sensitive test of the URL's end, so a URL ending in ".PDF", or with
        // a query string after ".pdf", takes the error branch.
        if(url.endsWith(".pdf")){
            downloadFile(url);
        }else {
            AlertHelper.show(this, "文件类型错,仅支持PDF阅读.",true);
            return ;
        }

    }

    private void downloadFile(String url){
        progressBar.setVisibility(View.VISIBLE);
        // The callback receives the file, a progress value and an error, and each is handled in
        // turn; the last argument chooses caching, which defaults to true.
        FileDownload.start(this,url, (file, progressValue,error)->{
            // The bar hides at exactly 0 or 1 and shows for values in between; setNormalProgress
            // is given 1 as the maximum.
            progressBar.setVisibility((progressValue == 0 || progressValue == 1 ) ? View.GONE : View.VISIBLE);
            progressBar.setNormalProgress(progressValue,1f);

            if(file != null ){
                try {
                    // The lambda's file parameter shadows the field, so this.file is assigned
                    // inline to the destination before copying; the viewer then reads that copy,
                    // not the downloaded source.
                    FileUtils.copyFile(file,this.file = PathUtils.newFileOfDowns(this.filename));
                    pdfView.setBackgroundColor(AppContext.toColor(this,R.color.colorBackground));

                    pdfView.fromFile(this.file)
                            .defaultPage(pageNumber)
                            .onPageChange(this)
                            .enableAnnotationRendering(true)
                            .onLoad(this)
                            .scrollHandle(new DefaultScrollHandle(this))
                            .spacing(5) // in dp
                            .onPageError(this)
                            .pageFitPolicy(FitPolicy.BOTH) // mode to fit pages in the view
                            .load();
                }catch (IOException ioe){
                    // Clearing the field keeps the menu from handing a missing copy to another
                    // app.
                    this.file = null;
                    AlertHelper.show(self, "复制文件(" + this.filename + ")错,remark(" + ioe.getMessage() +")");

                }
            }
            else if(error != null){
                AlertHelper.show(this, error.getMessage(),true);
            }

        },attribute.getBoolean("iscache",true));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_rightmore, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // A titled item opens the bottom sheet with the single "1" option; an item without a title
        // closes the activity.
        if(menuItem.getTitle() != null ){
            List<EPair> datas = new ArrayList<>();
            datas.add(new EPair("1", "用其它APP打开"));

            BSDialog.createDialog(this,new IClickAction() {
                @Override
                public void execute(EPair pair) {
                    if(pair != null ){
                        if(pair.getKey().equals("1")){
                            // With "shareurl" set, that file is downloaded on its own, always with
                            // caching, then copied and opened. Otherwise the PDF copy in this.file
                            // is handed over; it stays null, and nothing is handed over, until the
                            // copy in downloadFile has succeeded.
                            String shareurl = attribute.getString("shareurl");
                            if(!Validate.isEmpty(shareurl)){
                                String sharefilename = FilenameUtils.getName(shareurl);
                                // This separate download does not touch this.file; the shared copy
                                // is named after the last segment of shareurl.
                                FileDownload.start(self, shareurl,(file,progressValue,error)->{
                                    progressBar.setVisibility((progressValue == 0 || progressValue == 1 ) ? View.GONE : View.VISIBLE);
                                    progressBar.setNormalProgress(progressValue,1f);
                                    File sharefile;
                                    if(file != null ){
                                        try {
                                            sharefile = PathUtils.newFileOfDowns(sharefilename);
                                            FileUtils.copyFile(file,sharefile);
                                        }catch (Exception ioe){
                                            AlertHelper.show(self, "复制文件(" + filename + ")错,remark(" + ioe.getMessage() +")");
                                            // Returning here skips opening when the copy failed,
                                            // since sharefile is then unassigned.
                                            return ;
                                        }

                                        ShareUtils.openAndroidFile(self,sharefile);
                                    }
                                    else if(error != null){
                                        AlertHelper.show(self, error.getMessage());
                                    }
                                },true);
                            }
                            else if(file != null){
                                ShareUtils.openAndroidFile(self,file);
                            }
                        }
                    }
                }
            }).show(datas);
        }
        else {
            self.finish();
        }
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onPageChanged(int page, int pageCount) {

    }

    /**
     * Runs once the viewer has loaded the document; it only logs the metadata fields, at error
     * level, under TAG.
     */
    @Override
    public void loadComplete(int nbPages) {
        PdfDocument.Meta meta = pdfView.getDocumentMeta();
        Log.e(TAG, "title = " + meta.getTitle());
        Log.e(TAG, "author = " + meta.getAuthor());
        Log.e(TAG, "subject = " + meta.getSubject());
        Log.e(TAG, "keywords = " + meta.getKeywords());
        Log.e(TAG, "creator = " + meta.getCreator());
        Log.e(TAG, "producer = " + meta.getProducer());
        Log.e(TAG, "creationDate = " + meta.getCreationDate());
        Log.e(TAG, "modDate = " + meta.getModDate());

    }

    /**
     * Page render failures are logged with the page index and the cause.
     */
    @Override
    public void onPageError(int page, Throwable t) {
        Log.e(TAG, "onPageError: " + page, t);
    }


}
