/*
 * Lists brochures and downloads and opens their PDFs. On the first attach, BrochureLoaderTask runs
 * the brochure loader and queries the stored brochures for the app language or an empty language,
 * ordered by position; buildBrochureList then inflates one row per brochure. Tapping a row checks
 * for a PDF viewer, then opens the stored file if it was downloaded after publication, or
 * otherwise runs DownloaderTask. That task deletes the old copy, downloads the PDF to external
 * storage, saves the path and download date to the database and opens the file. The retained
 * instance keeps mItems and mLoaded across activity recreation, and the dialog is shared with the
 * download task.
 */
package com.siemens.industry.comos.ui.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.siemens.industry.comos.connect.R;
import com.siemens.industry.comos.data.Brochure;
import com.siemens.industry.comos.data.BrochureDao;
import com.siemens.industry.comos.ui.MainActivity;
import com.siemens.industry.comos.util.BrochureLoader;
import com.siemens.industry.comos.util.Comos;
import com.siemens.industry.comos.util.ComosHelper;
import com.siemens.industry.comos.util.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Brochure list fragment
 */
public class BrochureListFragment extends ComosFragment {
    /**
     * Shown by downloadAndOpenBrochure and dismissed in DownloaderTask.onPostExecute or in
     * onDestroyView.
     */
    protected ProgressDialog mProgressDialog;
    public DownloaderTask mDownloaderTask = null;

    protected LayoutInflater mInflater;
    protected ScrollView mMainContainer;
    protected LinearLayout mListContainer;
    protected ImageLoader mImageLoader;
    protected SimpleDateFormat mDateFormat;
    /**
     * Set only in BrochureLoaderTask.onPostExecute; each row's tag is an index into this list.
     */
    protected List<Brochure> mItems;
    /**
     * Marks that the loader task has been started once; it becomes true on the first attach,
     * before the task has finished.
     */
    protected Boolean mLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        return mInflater.inflate(R.layout.fragment_brochure_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Shows the up affordance in the action bar on each attach.
        getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The publication date pattern comes from a string resource and is formatted for the
        // device locale; it is rebuilt on each attach.
        mDateFormat = new SimpleDateFormat(getActivity().getString(R.string.newsdateformat), getActivity()
                .getResources().getConfiguration().locale);

        mMainContainer = (ScrollView) getView().findViewById(R.id.viewsContainer);
        mListContainer = (LinearLayout) getView().findViewById(R.id.itemsContainer);
        mImageLoader = new ImageLoader(getActivity().getApplicationContext(), null);

        // Only the first attach queries the data. Later ones reuse mItems, which stays null until
        // the loader task has set it.
        if (!this.mLoaded) {
            BrochureLoaderTask brochureLoaderTask = new BrochureLoaderTask();
            brochureLoaderTask.execute();
        } else {
            this.buildBrochureList();
        }

        this.mLoaded = true;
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

    public void buildBrochureList() {
        // Clearing first keeps a rebuild on reattach or reload from stacking duplicate rows; with
        // no activity or no items the list stays empty.
        mListContainer.removeAllViews();
        if (getActivity() != null && mItems != null) {
            for (Brochure item : mItems) {
                // Inflated without a parent, so the root layout parameters of the row layout are
                // not applied.
                View view = mInflater.inflate(R.layout.item_brochure, null);
                View itemView = view.findViewById(R.id.itemView);
                // title
                TextView tvtitle = (TextView) view.findViewById(R.id.textItemTitle);
                tvtitle.setText(item.getTitle());
                // description
                TextView description = (TextView) view.findViewById(R.id.textItemDescription);
                description.setText(item.getDescription());

                // date
                TextView date = (TextView) view.findViewById(R.id.textItemDate);
                date.setText(mDateFormat.format(item.getPubDate()));

                // image
                ImageView thumbnail = (ImageView) view.findViewById(R.id.itemThumb);
                // Only URLs starting with "http", which includes https, are loaded; anything else,
                // including null, shows the small placeholder.
                if (item.getImageUrl() != null && item.getImageUrl().startsWith("http")) {
                    mImageLoader.DisplayImage(item.getImageUrl(), thumbnail);
                } else {
                    thumbnail.setImageResource(R.drawable.placeholder_small);
                }
                // The position is the index of the first element equal to item, so for distinct
                // brochures it matches the loop order.
                addOnClickListener(itemView, this.mItems.indexOf(item));
                mListContainer.addView(view);
            }
        }
    }

    protected void addOnClickListener(View view, final int pos) {
        // The position travels in the view tag, and the listener reads it back from the clicked
        // view.
        view.setTag(pos);
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int position = (Integer) view.getTag();
                BrochureListFragment.this.onClick(position);
            }
        });
    }

    /**
     * The position indexes mItems, which buildBrochureList used to number the rows. A brochure
     * downloaded after its publication date is opened from its stored path. One downloaded on or
     * before that date, for example a day before a newer edition was published, or never
     * downloaded, is fetched again.
     */
    public void onClick(int position) {
        Brochure item = this.mItems.get(position);
        if (this.isPDFAppReaderAvailable()) {
            // check if pdf already was downloaded
            if (item.getDownloadDate() != null) {
                if (item.getDownloadDate().after(item.getPubDate())) {
                    showPdf(item.getPath());
                } else {
                    this.downloadAndOpenBrochure(item);
                }
            } else {
                // download pdf
                this.downloadAndOpenBrochure(item);
            }
        }
    }

    public void showPdf(String path) {
        // Opens the given path as a file URI typed application/pdf in a new task, or shows a toast
        // when no viewer takes it.
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/pdf");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast toast = Toast.makeText(BrochureListFragment.this.getActivity(),
                    BrochureListFragment.this.getActivity().getText(R.string.alert_no_pdfviewer), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Same check as in the article detail: when no activity handles application/pdf it shows the
     * alert itself and returns false.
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
     * The dialog is cancelable but has no cancel listener, so cancelling only hides it while the
     * download goes on and still opens the file.
     */
    public void downloadAndOpenBrochure(Brochure brochure) {

        // create ProgressDialog
        mProgressDialog =
                ProgressDialog.show(getActivity(), null, getActivity().getText(R.string.toast_download_pdf), true,
                        true);

        // trigger downloader-Task
        this.mDownloaderTask = new DownloaderTask();
        this.mDownloaderTask.execute(brochure);
    }

    /**
     * Refreshes and then reads brochures off the UI thread and hands the sorted list to the UI
     * thread.
     */
    private class BrochureLoaderTask extends AsyncTask<Void, Void, List<Brochure>> {
        // Taken on the UI thread: once the list is left, getActivity() is null in the background.
        private Context mContext = getActivity().getApplicationContext();

        @Override
        protected List<Brochure> doInBackground(Void... params) {
            BrochureLoader brochureLoader = new BrochureLoader();
            // The brochure loader runs first, so the query sees whatever this call stored.
            brochureLoader.loadBrochures(mContext);

            BrochureDao brochureDao = MainActivity.daoSession().getBrochureDao();

            // Keeps rows whose language equals the app's language string or the empty string,
            // sorted ascending by position.
            List<Brochure> items = brochureDao.queryBuilder().whereOr(
                    BrochureDao.Properties.Language.eq(mContext.getString(R.string.language)),
                    BrochureDao.Properties.Language.eq("")).orderAsc(BrochureDao.Properties.Position).list();


            return items;
        }

        @Override
        protected void onPostExecute(List<Brochure> items) {
            // Replaces the list and rebuilds the rows on the UI thread.
            BrochureListFragment.this.mItems = items;
            BrochureListFragment.this.buildBrochureList();
        }

    }

    /**
     * Takes the Brochure itself rather than a URL, so onPostExecute can record the result on that
     * same object.
     */
    private class DownloaderTask extends AsyncTask<Brochure, Void, String> {

        public String ALERT_NO_SDCARD = "alert_no_sdcard";

        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * write visible on the UI thread.
         */
        protected Brochure mBrochure;

        @Override
        protected String doInBackground(Brochure... brochures) {

            mBrochure = brochures[0];

            if (Comos.DEBUG) {
                Log.d("Comos", "BrochureListFragment.DownloaderTask.doInBackground(" + mBrochure.getLinkUrl() + ")");
            }

            // check if file exists and delete existing file
            if (mBrochure.getPath() != null && mBrochure.getPath().length() > 0) {
                File existingFile = new File(mBrochure.getPath());
                if (existingFile.exists()) {
                    existingFile.delete();
                }
            }

            // Only the first brochure passed to execute is handled.
            return downloadPdf(mBrochure.getLinkUrl());
        }

        @Override
        protected void onPostExecute(String downloadFilePath) {
            super.onPostExecute(downloadFilePath);

            // hide ProgressDialog
            if (mProgressDialog != null) {
                // Dismissed before the activity check, so the dialog goes even when the fragment
                // has been detached.
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }

            if (Comos.DEBUG) {
                Log.d("Comos", "WebViewFragment.DownloaderTask.onPostExecute()");
            }
            // Null after detaching; then nothing is stored or opened.
            if (getActivity() != null) {
                if (downloadFilePath != null) {
                    if (downloadFilePath.equals(ALERT_NO_SDCARD)) {
                        // show toast no sdcard card available
                        Toast toast = Toast.makeText(getActivity(),
                                getActivity().getText(R.string.alert_no_sdcard), Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        // downloaded PDF
                        // store path in database
                        mBrochure.setPath(downloadFilePath);
                        mBrochure.setDownloadDate(new Date());
                        MainActivity.daoSession().getBrochureDao().update(mBrochure);

                        if (Comos.DEBUG) {
                            Log.d("Comos", "ServiceWebViewClient:downlaodFilePath:" + downloadFilePath);
                        }

                        // Open downloaded pdf

                        File file = new File(downloadFilePath);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Opened the same way as in showPdf: a file URI typed application/pdf in a
                        // new task, with a toast when no viewer accepts it.
                        intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast toast = Toast.makeText(BrochureListFragment.this.getActivity(),
                                    BrochureListFragment.this.getActivity().getText(R.string.alert_no_pdfviewer),
                                    Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                } else {
                    // show toast error downloading pdf
                    Toast toast = Toast.makeText(BrochureListFragment.this.getActivity(),
                            BrochureListFragment.this.getActivity().getText(R.string.alert_download_error),
                            Toast.LENGTH_SHORT);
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
            // Returns the stored path, the ALERT_NO_SDCARD sentinel, or null after any caught
            // exception.
            URL url;

            String filePath = null;
            try {
                url = new URL(downloadUrl);
                // Takes the segment after the last slash and turns only "%2D" into "-":
                // ".../files/A%2DB.pdf" becomes "A-B.pdf".
                String filename = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1).replaceAll("%2D", "-");
                // Every brochure is saved in the "download" folder of the external storage root,
                // so brochures whose URLs end alike overwrite each other.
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

                        // The folder and any missing parents are created the first time.
                        if (!new File(rootPath).exists()) {
                            new File(rootPath).mkdirs();
                        }

                        // get the path where to store the pdf
                        File file = new File(rootPath + "/" + filename);
                        // Opening the stream truncates any file of the same name.
                        fos = new FileOutputStream(file);

                        try {
                            input = conn.getInputStream();
                            int len = 0;
                            // Copies 1024-byte chunks until read signals end of stream with -1.
                            while ((len = input.read(buffer)) > 0) {
                                fos.write(buffer, 0, len);
                            }
                        } catch (IOException e) {
                            // A partial file would later be taken for the download when offline.
                            file.delete();
                            throw e;
                        } finally {
                            // Closes both streams and the connection whether the copy finished or
                            // threw.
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
                // The URL constructor raises MalformedURLException and setRequestMethod
                // ProtocolException; these subclasses have to be caught ahead of IOException.
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                // Also raised by getInputStream for not-found HTTP responses, by which time the
                // partial file has been deleted.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Null when an exception is caught, since the path is assigned only after the copy;
            // onPostExecute shows the download-error toast for it.
            return filePath;
        }

    }

}
