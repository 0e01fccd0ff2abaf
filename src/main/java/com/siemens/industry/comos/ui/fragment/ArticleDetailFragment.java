/*
 * Shows the details of one item handed over in the fragment arguments, either a News or a
 * Reference: its title, subtitle and thumbnail, plus a share action with its title and link. For a
 * news item with a link, tapping the link opens a web view activity, or for a PDF link runs a
 * download flow. In that flow a cancellable progress dialog is shown, DownloaderTask fetches the
 * file to the external storage "download" folder off the UI thread, and onPostExecute dismisses
 * the dialog and opens the file or shows a toast. The fragment and its inner task share
 * mProgressDialog and mDownloaderTask, and the instance is retained across activity recreation.
 */
package com.siemens.industry.comos.ui.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Layout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.siemens.industry.comos.connect.R;
import com.siemens.industry.comos.data.News;
import com.siemens.industry.comos.data.Reference;
import com.siemens.industry.comos.ui.SherlockBaseActivity;
import com.siemens.industry.comos.ui.WebViewActivity;
import com.siemens.industry.comos.util.Comos;
import com.siemens.industry.comos.util.ComosHelper;
import com.siemens.industry.comos.util.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.List;

/**
 * News detail fragment
 */
public class ArticleDetailFragment extends ComosFragment implements DialogInterface.OnCancelListener {
    /**
     * Set in downloadAndOpenPdf and reset to null in DownloaderTask.onPostExecute or
     * onDestroyView after it is dismissed.
     */
    public ProgressDialog mProgressDialog;
    /**
     * The download most recently started; onCancel cancels it when the user cancels the progress
     * dialog.
     */
    public DownloaderTask mDownloaderTask = null;
    /**
     * Set in onActivityCreated when the "item" argument is a News; it drives the website link, the
     * texts and the share intent.
     */
    protected News mNewsItem;
    protected Button mBtnOpenWebsite;
    protected Layout mOpenWebsiteLayout;
    protected LayoutInflater mInflater;
    /**
     * Set in onActivityCreated when the "item" argument is a Reference; setShareIntent prefers it
     * over mNewsItem for both title and URL.
     */
    protected Reference mReferenceItem;
    protected ImageLoader imageLoader;
    /**
     * Assigned in onCreateOptionsMenu; setShareIntent does nothing while it is null.
     */
    protected ShareActionProvider mShareActionProvider;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Options menu participation makes onCreateOptionsMenu run so the share provider gets
        // wired; retaining the instance keeps the item, task and dialog fields when the activity
        // is recreated.
        setHasOptionsMenu(true);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        // attachToRoot is false because the container adds the returned view itself.
        return mInflater.inflate(R.layout.fragment_articledetail, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // The arguments are read back through an intent, so the item is looked up under the "item"
        // extra key; an item of neither type leaves both fields null and the layout texts
        // unchanged.
        Intent intent = SherlockBaseActivity.fragmentArgumentsToIntent(getArguments());
        Bundle b = intent.getExtras();
        Serializable item = b.getSerializable("item");
        if (item instanceof Reference) {
            mReferenceItem = (Reference) item;
        }
        if (item instanceof News) {
            mNewsItem = (News) item;
        }
        TextView textTitle = (TextView) getView().findViewById(R.id.textArticleDetailTitle);
        TextView textSubtitle = (TextView) getView().findViewById(R.id.textArticleDetailSubtitle);
        ImageView articleThumb = (ImageView) getView().findViewById(R.id.articleThumb);
        String imageURL = null;

        // Only news items with a non-empty link get the website link; reference items never show
        // it.
        if (mNewsItem != null && mNewsItem.getLinkUrl() != null && mNewsItem.getLinkUrl().length() > 0) {
            // show open website button
            final RelativeLayout openWebsiteButtonContainer = (RelativeLayout) this.getView()
                    .findViewById(R.id.layoutOpenWebsite);
            openWebsiteButtonContainer.setVisibility(View.VISIBLE);

            TextView linkWebsite = (TextView) this.getView().findViewById(R.id.text_link_website);
            linkWebsite.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openWebsite();
                }
            });
        }

        if (mNewsItem != null) {
            textTitle.setText(mNewsItem.getTitle());
            textSubtitle.setText(mNewsItem.getDescription());
            imageURL = mNewsItem.getImageUrl();
        }
        if (mReferenceItem != null) {
            textTitle.setText(mReferenceItem.getTitle());
            textSubtitle.setText(mReferenceItem.getAbstractText());
            imageURL = mReferenceItem.getThumbnail();
        }

        // The thumbnail is loaded only when the chosen item supplied an image URL; the loader is
        // built on the application context rather than the activity.
        if (imageURL != null) {
            imageLoader = new ImageLoader(getActivity().getApplicationContext(), null);
            imageLoader.DisplayImage(imageURL, articleThumb);
        }

        // This method tells the Activity that the options menu has to be rebuilt
        getSherlockActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onDestroyView() {
        // The dialog belongs to the activity that goes away; this retained instance outlives it.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (Comos.DEBUG) {
            Log.d("Comos", this.getClass().getName() + ".onCreateOptionsMenu()");
        }
        inflater.inflate(R.menu.share_menu_items, menu);
        // Locate MenuItem with ShareActionProvider 
        MenuItem item = menu.findItem(R.id.menu_share);

        // setShareIntent needs the item, which is set only in onActivityCreated; the menu
        // invalidation there makes this method run again once the item is known.
        mShareActionProvider = (ShareActionProvider) item.getActionProvider();
        setShareIntent();

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Sets the share intent of the action provider with the title and the link of the current item.
     */
    protected void setShareIntent() {
        // Without a provider or an item the share intent stays unset; with a reference, both title
        // and URL come from it even if a news item is also set.
        if (mShareActionProvider != null && (mReferenceItem != null || mNewsItem != null)) {
            String title = null;
            if (mReferenceItem != null) {
                title = mReferenceItem.getTitle();
            } else {
                title = mNewsItem.getTitle();
            }
            String url = null;
            if (mReferenceItem != null) {
                // The share link for a reference is the detailhtmlurl string resource followed by
                // the link filename, so "a.html" yields that base with "a.html" appended.
                url = getActivity().getString(R.string.detailhtmlurl) + mReferenceItem.getLinkFilename();

            } else {
                if (mNewsItem != null && mNewsItem.getLinkUrl() != null) {
                    url = mNewsItem.getLinkUrl();
                }
            }
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            // A news item without a link shares only its subject.
            if (url != null) {
                shareIntent.putExtra(Intent.EXTRA_TEXT, url);
            }
            mShareActionProvider.setShareIntent(shareIntent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reached from the link's click listener, which exists only when the news item has a non-empty
     * link. The PDF test looks for ".pdf" anywhere in the lowercased URL, so a link ending in
     * "Doc.PDF?v=1" takes the download path. If no PDF viewer is installed, only the alert from
     * isPDFAppReaderAvailable appears.
     */
    public void openWebsite() {
        // open PDFs in a PDF viewer, everything else in the webview
        if (mNewsItem.getLinkUrl().toLowerCase().contains(".pdf")) {
            if (this.isPDFAppReaderAvailable()) {
                this.downloadAndOpenPdf(mNewsItem.getLinkUrl());
            }
        } else {
            // The web view receives the news item itself, a flag enabling the add-as-favorite
            // option, and the item title as the intent title.
            Intent itemintent = new Intent(getActivity(), WebViewActivity.class);
            Bundle b = new Bundle();
            b.putSerializable("item", mNewsItem);
            b.putBoolean("enableAddAsFavorite", true);
            b.putString(Intent.EXTRA_TITLE, mNewsItem.getTitle());
            itemintent.putExtras(b);
            ((SherlockBaseActivity) getActivity()).openActivityOrFragment(itemintent);
        }
    }

    /**
     * Asks the package manager for activities that handle ACTION_VIEW with type application/pdf
     * and accept the default category. When none is found it also shows the explanatory alert
     * itself, so callers only check the result.
     */
    public boolean isPDFAppReaderAvailable() {
        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        pdfIntent.setType("application/pdf");
        PackageManager packageManager = getActivity().getPackageManager();

        List<ResolveInfo> list = packageManager.queryIntentActivities(pdfIntent,
                PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);
        if (list != null && list.size() > 0) {
            return true;
        } else {
            // No apps can handle PDF
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder
                    .setTitle(R.string.alert_no_pdfviewer_title)
                    .setMessage(R.string.alert_no_pdfviewer)
                    .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        // Empty handler; the button click only dismisses the alert.
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    });
            builder.create().show();
            return false;
        }
    }

    /**
     * The dialog is indeterminate and cancelable, with this fragment as its cancel listener, so
     * cancelling it reaches onCancel. The field must be set before the task starts, because
     * onPostExecute dismisses whatever it holds.
     */
    public void downloadAndOpenPdf(String linkUrl) {
        // create ProgressDialog
        mProgressDialog = ProgressDialog.show(getActivity(), null, getActivity().getText(R.string.toast_download_pdf),
                true, true, this);

        // trigger downloader-Task
        this.mDownloaderTask = new DownloaderTask();
        this.mDownloaderTask.execute(linkUrl);
    }

    /* (non-Javadoc)
      * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
      */
    public void onCancel(DialogInterface dialog) {
        if (Comos.DEBUG) {
            Log.d("Comos", "ServiceWebViewClient.onCancel()");
        }

        if (this.mDownloaderTask != null) {
            this.mDownloaderTask.cancel(true);
        }
    }

    /**
     * An inner class, so it reads the fragment's mProgressDialog and getActivity() directly.
     */
    private class DownloaderTask extends AsyncTask<String, Void, String> {

        /**
         * Sentinel result compared with equals in onPostExecute to tell a missing external storage
         * apart from a real path.
         */
        public String ALERT_NO_SDCARD = "alert_no_sdcard";

        @Override
        protected String doInBackground(String... params) {
            if (Comos.DEBUG) {
                Log.d("Comos", "WebViewFragment.DownloaderTask.doInBackground(" + params[0] + ")");
            }
            // Only the first URL is downloaded, and the path, sentinel or null result goes to
            // onPostExecute on the UI thread.
            return downloadPdf(params[0]);
        }

        @Override
        protected void onPostExecute(String downloadFilePath) {
            super.onPostExecute(downloadFilePath);

            // hide ProgressDialog
            if (mProgressDialog != null) {
                // The dialog is dismissed before the activity check, so it goes away even when the
                // fragment has been detached meanwhile.
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }

            if (Comos.DEBUG) {
                Log.d("Comos", "WebViewFragment.DownloaderTask.onPostExecute()");
            }
            // Null when the fragment is no longer attached; then nothing is opened or shown.
            if (getActivity() != null) {
                if (downloadFilePath != null) {
                    if (downloadFilePath.equals(ALERT_NO_SDCARD)) {
                        // show toast no sdcard card available
                        Toast toast = Toast.makeText(getActivity(),
                                getActivity().getText(R.string.alert_no_sdcard), Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        // downloaded PDF
                        if (Comos.DEBUG) {
                            Log.d("Comos", "ServiceWebViewClient:downlaodFilePath:" + downloadFilePath);
                        }

                        // Open downloaded pdf
                        File file = new File(downloadFilePath);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The file goes to the viewer as a file URI typed application/pdf;
                        // NEW_TASK is added to the CLEAR_TOP flag set just before.
                        intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast toast = Toast.makeText(getActivity(), getActivity().getText(
                                    R.string.alert_no_pdfviewer),
                                    Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                } else {
                    // show toast error downloading pdf
                    Toast toast = Toast.makeText(getActivity(),
                            getActivity().getText(R.string.alert_download_error), Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        }

        @Override
        protected void onCancelled() {
            if (Comos.DEBUG) {
                Log.d("Comos", "DownloaderTask.onCancelled()");
            }
            super.onCancelled();
        }

        /**
         * Downloads a pdf from a URL and stores it on the SDCard. It returns the full file path (incl. filename),
         * in order to simplify working with the file downloaded.
         * If the sdcard is not available, the return value will be the String ALERT_NO_SDCARD.
         *
         * @param downloadUrl
         * @return filepath as String or the String defined in ALERT_NO_SDCARD.
         */
        protected String downloadPdf(String downloadUrl) {
            // Returns a file path, the ALERT_NO_SDCARD sentinel, or null when an exception is
            // caught.
            URL url;

            String filePath = null;
            try {
                url = new URL(downloadUrl);
                // The file name is the text after the last slash, with only "%2D" turned into "-":
                // ".../docs/My%2DFile.pdf" gives "My-File.pdf". Other escapes stay as they are.
                String filename = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1).replaceAll("%2D", "-");
                // All downloads land in the "download" folder of the external storage root, so two
                // URLs with the same last segment share one file.
                String rootPath = Environment.getExternalStorageDirectory().getPath() + "/download";

                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    File tempFile = new File(rootPath + "/" + filename);
                    // offline - check if file already exists
                    if (ComosHelper.networkAvailable(getActivity()) || !tempFile.exists()) {
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("GET");
                        conn.connect();
                        // download the file
                        InputStream input = null;
                        FileOutputStream fos = null;
                        //buffer for writing file
                        byte[] buffer = new byte[1024];

                        // Creates the download folder, and any missing parents, on first use.
                        if (!new File(rootPath).exists()) {
                            new File(rootPath).mkdirs();
                        }

                        // get the path where to store the pdf
                        File file = new File(rootPath + "/" + filename);
                        // Opening the stream truncates any existing file of that name before the
                        // new bytes arrive.
                        fos = new FileOutputStream(file);

                        try {
                            input = conn.getInputStream();
                            int len = 0;
                            // Copies in 1024-byte chunks until read returns -1 at end of stream.
                            while ((len = input.read(buffer)) > 0) {
                                fos.write(buffer, 0, len);
                            }
                        } catch (IOException e) {
                            // A partial file would later be taken for the download when offline.
                            file.delete();
                            throw e;
                        } finally {
                            // Runs on success and failure alike, so both streams are closed and
                            // the connection released before the result or exception leaves.
                            fos.close();
                            if (input != null) {
                                input.close();
                            }
                            conn.disconnect();
                        }

                        filePath = rootPath + "/" + filename;
                    } else {
                        // do not download but return the filepath of the existing file
                        filePath = tempFile.getAbsolutePath();
                    }
                } else {
                    // SDCard not available; can't load PDF
                    // Show message SDCard not available
                    // To do this, simply return this value that indicates the missing SDCard
                    filePath = this.ALERT_NO_SDCARD;
                }
            } catch (MalformedURLException e) {
                // MalformedURLException comes from the URL constructor and ProtocolException from
                // setRequestMethod; the subclasses must be caught before IOException.
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                // Besides file errors, HttpURLConnection.getInputStream throws this for not-found
                // responses, after the partial file has already been deleted.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Stays null when an exception is caught, since the path is assigned only after the
            // copy. onPostExecute shows the download-error toast for null.
            return filePath;
        }

    }

}
