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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.siemens.industry.comos.connect.R;
import com.siemens.industry.comos.ui.BrochureActivity;
import com.siemens.industry.comos.ui.SherlockBaseActivity;
import com.siemens.industry.comos.ui.VideoActivity;
import com.siemens.industry.comos.ui.WebViewActivity;
import com.siemens.industry.comos.util.Comos;
import com.siemens.industry.comos.util.ComosHelper;
import com.siemens.industry.comos.util.ReferenceHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.List;

public class AboutComosDetailFragment extends ComosFragment {
	protected WebView mWebView;
	/**
	 * Filled from the "showBrochuresMenu" extra in onActivityCreated and written to the menu log
	 * lines.
	 */
	protected boolean mShowBrochuresMenu = false;
	protected LayoutInflater mInflater;
    /**
     * Non-null only while a download dialog is on screen; set in downloadAndOpenPdf and cleared by
     * onPostExecute or onDestroyView.
     */
    public ProgressDialog mProgressDialog;
    /**
     * Holds the latest download, so the dialog's cancel listener can stop it.
     */
    public DownloaderTask mDownloaderTask = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The instance survives activity recreation, so mDownloaderTask is kept while a download
        // is still running; onDestroyView dismisses mProgressDialog with its activity.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
        return mInflater.inflate(R.layout.fragment_about_comos_detail, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	if(Comos.DEBUG)Log.d("Comos", getClass().getName() + ".onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
		// The arguments must carry extras with a "url" string, otherwise getExtras() or loadUrl
		// has nothing to work with.
		Intent intent = SherlockBaseActivity.fragmentArgumentsToIntent(getArguments());
		String url = intent.getExtras().getString("url");
		mShowBrochuresMenu = intent.getExtras().getBoolean("showBrochuresMenu");
		// Rebuilds the menu so that onPrepareOptionsMenu sees the flag read just above.
		this.getSherlockActivity().supportInvalidateOptionsMenu();
		mWebView = (WebView)getView().findViewById(R.id.webview);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Must be set before loadUrl so that the first page's links already go through the custom
		// routing.
		mWebView.setWebViewClient(new ServiceWebViewClient());
        mWebView.loadUrl(url);
    	if(Comos.DEBUG)Log.d("Comos", getClass().getName() + ".onActivityCreated() end");
    }

    @Override
    public void onDestroyView() {
    	// The dialog belongs to the activity that goes away; this retained instance outlives it.
    	if(mProgressDialog != null){
    		mProgressDialog.dismiss();
    		mProgressDialog = null;
    	}
        super.onDestroyView();
    }

	@Override
	public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, com.actionbarsherlock.view.MenuInflater inflater) {
    	if(Comos.DEBUG)Log.d("Comos", getClass().getName() + ".onCreateOptionsMenu(): " + mShowBrochuresMenu);
    	// Both menus are inflated whatever mShowBrochuresMenu holds.
    	inflater.inflate(R.menu.brochure_menu_items, menu);
    	inflater.inflate(R.menu.video_menu_items, menu);
        super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public void onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		if(Comos.DEBUG)Log.d("Comos", "AboutComosDetailFragment.onPrepareOptionsMenu(" + menu + ") : " + mShowBrochuresMenu);
		MenuItem item = menu.findItem(R.id.menu_brochures);
	}
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
    	boolean result = false;
    	
    	// Returning true marks the item as handled; unknown items fall through to the superclass.
    	if (item.getItemId() == R.id.menu_brochures) {
			Intent intent = new Intent(getActivity(), BrochureActivity.class);
			
			((SherlockBaseActivity) getActivity()).openActivityOrFragment(intent);
	    	result = true;
    	} else if (item.getItemId() == R.id.menu_videos) {
			Intent intent = new Intent(getActivity(), VideoActivity.class);
			
			((SherlockBaseActivity) getActivity()).openActivityOrFragment(intent);
	    	result = true;
    	} else {
	    	result = super.onOptionsItemSelected(item);
    	}
    	
    	return result;
	}
	private class ServiceWebViewClient extends WebViewClient implements DialogInterface.OnCancelListener{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	if(Comos.DEBUG)Log.d("Comos", "ServiceWebViewClient.shouldOverrideUrlLoading(" + url + ")");
			boolean result = false;
			
			if(url.startsWith("file://")){
				mWebView.getSettings().setBuiltInZoomControls(true);
				mWebView.getSettings().setSupportZoom(true);
				mWebView.getSettings().setUseWideViewPort(false);
        		// Loaded explicitly with wide viewport off; the true result keeps the WebView from
        		// loading the same URL a second time.
        		mWebView.loadUrl(url);
				result = true;
			}else if ((url.startsWith("http:") || url.startsWith("https:")) && !url.toLowerCase().contains(".pdf")) {
				Intent itemintent = new Intent(getActivity(), WebViewActivity.class);
				Bundle b = new Bundle();

				b.putString(Intent.EXTRA_TITLE, "Website");
				b.putString("link", url);

				itemintent.putExtras(b);
				((SherlockBaseActivity) getActivity()).openActivityOrFragment(itemintent);

				result = true;
			} else if(url.toLowerCase().contains(".pdf")) {
				
				// When no viewer exists, isPDFAppReaderAvailable has already shown an alert; the
				// link is still consumed so the WebView does not try to show the PDF.
				if (isPDFAppReaderAvailable()) {
					downloadAndOpenPdf(url);
				}	
				
				result = true;
			} else {
				// Any other URL is left to the WebView (result false) when a network is available,
				// and blocked with a toast otherwise.
				if (ReferenceHelper.networkAvailable(getActivity())) {
					mWebView.getSettings().setUseWideViewPort(true);
				} else {
					Toast.makeText(getActivity(), R.string.error_no_connection,
							Toast.LENGTH_LONG).show();

					result = true;
				}
			}
			return result;
		}

        public void downloadAndOpenPdf(String url){  
        	// Indeterminate and cancelable, with this client as cancel listener, so Back or a tap
        	// outside the dialog leads to onCancel.
        	mProgressDialog = ProgressDialog.show(getActivity(), null, getActivity().getText(R.string.toast_download_pdf), true, true, this);
            mDownloaderTask = new DownloaderTask();
            mDownloaderTask.execute(url);
        }
        
        @Override
        public void onCancel(DialogInterface dialog) {
        	if(Comos.DEBUG)Log.d("Comos", "ServiceWebViewClient.onCancel()");
        	
        	if(mDownloaderTask!= null){
        		// cancel(true) may interrupt the running download; after a cancel AsyncTask calls
        		// onCancelled instead of onPostExecute.
        		mDownloaderTask.cancel(true);
        	}
        }
	}

    /**
     * Asks the package manager for activities that take ACTION_VIEW with type application/pdf. An
     * empty or null list shows an alert whose single button only closes it, and returns false.
     */
    public boolean isPDFAppReaderAvailable() {
    	Intent intent = new Intent(Intent.ACTION_VIEW);
    	intent.setType("application/pdf");
    	List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(
				intent,
				PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);
    	
    	boolean result;
    	
    	if (list == null || list.size() <= 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			
			builder
				.setTitle(R.string.alert_no_pdfviewer_title)
	            .setMessage(R.string.alert_no_pdfviewer)
	            .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                    return;
	                }
	            });
			builder.create().show();
			result = false;
    	} else {
    		result = true;
    	}
    	return result;
    }

    private class DownloaderTask extends AsyncTask<String, Void, String> {
    	/**
    	 * Sentinel returned by downloadPdf instead of a path when external storage is not mounted;
    	 * onPostExecute tells it apart from a path with equals.
    	 */
    	public String ALERT_NO_SDCARD    = "alert_no_sdcard";

        @Override
        protected String doInBackground(String... sUrl) {
	    	if(Comos.DEBUG)Log.d("Comos", "WebViewFragment.DownloaderTask.doInBackground(" + sUrl[0] + ")");
            // Only the first URL passed to execute is used.
            return downloadPdf(sUrl[0]);
        }

        @Override
        protected void onPostExecute(String filename) {
        	super.onPostExecute(filename);
        	
        	// Dismissed before the activity check, so the dialog closes even when the result is
        	// dropped.
        	if(mProgressDialog != null){
        		mProgressDialog.dismiss();
        		mProgressDialog = null;
        	}
        	
	    	if(Comos.DEBUG)Log.d("Comos", "WebViewFragment.DownloaderTask.onPostExecute()");

	    	// A detached fragment has no activity; the result is then dropped without a message.
	    	if (getActivity() != null) {
	            if(filename != null){
	            	
	            	if (filename.equals(ALERT_NO_SDCARD)) {
	    				Toast.makeText(getActivity(), getActivity().getText(R.string.alert_no_sdcard), Toast.LENGTH_SHORT).show();
	            	} else {
		    		    if(Comos.DEBUG)Log.d("Comos", "ServiceWebViewClient:downlaodFilePath:" + filename);
	            		
			            File file = new File(filename); 
			            Intent intent = new Intent(Intent.ACTION_VIEW);
			            intent.setDataAndType(Uri.fromFile(file), "application/pdf");
			            // The viewer is started in a new task, apart from this app's back stack.
			            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						try {
							// The viewer may have gone since isPDFAppReaderAvailable was called,
							// so a missing activity is caught.
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(getActivity(), getActivity().getText(R.string.alert_no_pdfviewer), Toast.LENGTH_SHORT).show();
						}			            	
	            	}
	            }else{
	    			// null is what downloadPdf returns after any caught exception.
	    			Toast.makeText(getActivity(), getActivity().getText(R.string.alert_download_error), Toast.LENGTH_SHORT).show();
	            }
	    	}
        }
        
        @Override
        protected void onCancelled() {
    	// Only logs; the cancel listener has already closed the dialog.
    	if(Comos.DEBUG)Log.d("Comos", "DownloaderTask.onCancelled()");
        	super.onCancelled();
        }

        /**
         * Returns the absolute path of the PDF, ALERT_NO_SDCARD, or null on error. The name is the
         * last path segment with "%2D" turned into "-". For example, ".../docs/Data%2DSheet.pdf"
         * is saved as "<external storage>/download/Data-Sheet.pdf", and a query such as "?v=2"
         * stays in the name.
         */
        protected String downloadPdf(String url){

            try {
            	String filename = null;
            	// A malformed URL throws here, before any storage check, and ends in the null
            	// return.
            	URL u = new URL(url);
                filename = url.substring(url.lastIndexOf("/")+1);
                filename = filename.replaceAll("%2D", "-");
            	String directory = Environment.getExternalStorageDirectory().getPath()+"/download"; 
            	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                	File downloadedFile = new File(directory+"/"+filename);
                	
                	// Download when online or when no local copy exists; otherwise reuse the stored file
                	if (ComosHelper.networkAvailable(getActivity()) || downloadedFile.exists() == false) { 
	                    HttpURLConnection c = (HttpURLConnection) u.openConnection();
	                    c.setRequestMethod("GET");
	                    c.connect();
	
	                    if(!new File(directory).exists())
	                    	new File(directory).mkdirs();
	                    
	                    downloadedFile = new File(directory+"/"+filename);
	                    FileOutputStream f = new FileOutputStream(downloadedFile);
	                    // From here on, filename is the full path returned to onPostExecute.
	                    filename = directory+"/"+filename;
	                    InputStream in = null;
	
	                    byte[] buffer = new byte[1024];
	                    int len1 = 0;
	                    try {
	                        in = c.getInputStream();
	                        // read returns -1 at end of stream, which ends the loop.
	                        while ((len1 = in.read(buffer)) > 0) {
	                            f.write(buffer, 0, len1);
	                        }
	                    } catch (IOException e) {
	                        // A partial file would later be taken for the download when offline.
	                        downloadedFile.delete();
	                        throw e;
	                    } finally {
	                        // Runs on success and on error; the rethrown IOException still reaches
	                        // the outer catch and yields null.
	                        f.close();
	                        if (in != null)
	                            in.close();
	                        c.disconnect();
	                    }
                	} else {
                		// Offline with a stored copy, that copy is returned without any network
                		// access.
                		filename = downloadedFile.getAbsolutePath();
                	}
                }else {
                	filename = ALERT_NO_SDCARD; 
                }
                return filename;

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached only through one of the catches above.
            return null;
        }
    }	
}
