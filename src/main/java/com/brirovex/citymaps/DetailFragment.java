/*
 * Shows one map's web page and installs that map. The page loads in a WebView, and when it
 * finishes the install button appears. A tap queues the map's zip with the system DownloadManager.
 * A receiver registered in onActivityCreated catches the completion broadcast, finds the
 * downloaded file and starts UnzipFile to extract it into the game's worlds folder on external
 * storage. UnzipFile's result sets the shared DownloadFinish flag, after which the same button
 * starts the game app instead of downloading. The map comes from the fragment arguments, so
 * onActivityCreated must run before the button or receiver do anything; the receiver is
 * unregistered in onDestroyView and again in onDestroy.
 */
package com.brirovex.citymaps;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lib.common.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Silences the lint warning for the hard-coded "/sdcard" paths used by DownloadZip and UnzipFile.
 */
@SuppressLint("SdCardPath")
public class DetailFragment extends Fragment {

    /**
     * Html is the page URL, Map is the zip URL, Name goes into the download title and TitleFilter
     * is used by the report flow; it is read again from the arguments in onActivityCreated.
     */
    MapObject Map;
    /**
     * Id of the last completion broadcast handled; a broadcast with the same id is ignored.
     * Because getLongExtra falls back to 0, a broadcast without the id extra matches this starting
     * value and is skipped too.
     */
    long DownloadId = 0;
    WebView webView;
    BroadcastReceiver receiver;
    ProgressBar progressBar;
    /**
     * False until an extraction returns 1; it decides whether a click starts the game or
     * downloads, and when true onDestroy does not try to unregister.
     */
    boolean DownloadFinish;
    Button ButtonDownload;
    ImageView ImageDownload;
    /**
     * This field shares its type's name, so ProgressDialog.show() and dismiss() act on this
     * instance, which is built at the end of onActivityCreated and dismissed by
     * ResetButtonDownload or UnzipFile.
     */
    ProgressDialog ProgressDialog = null;

    /**
     * Set by the constructor, then replaced with getActivity() in onActivityCreated, so a fragment
     * re-created through the empty constructor has it too.
     */
    Context context;

    public DetailFragment(Context context, MapObject map) {
        this.context = context;
        Map = map;
        // The map also goes into the arguments, which the system hands to the empty constructor's
        // instance when it makes the fragment again (rotation, or after the process was killed).
        setArguments(new Bundle());
        getArguments().putSerializable("Map", map);
    }

    /**
     * Leaves every field at its default; Map and context are filled in later by onActivityCreated
     * from the saved arguments.
     */
    public DetailFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates; the views are looked up in onActivityCreated through
        // getActivity().findViewById, which by then searches a tree that contains this view.
        View view = inflater.inflate(R.layout.detail, container, false);


        return view;
    }


    @Override
    public void onDestroy() {
        // Puts back the title of the currently selected menu entry, replacing titles set while
        // this fragment was shown, such as "Report Map".
        getActivity().getActionBar().setTitle(Utils.MenuList.get(MainActivity.MenuIndex).Name);
        super.onDestroy();
        // onDestroyView normally has already unregistered, so a second unregister throws
        // IllegalArgumentException, which the catch only logs.
        if (!DownloadFinish) {
            try {
                getActivity().unregisterReceiver(receiver);
            } catch (Exception e) {
                Utils.Log("Exception unregisterReceiver");
            }
        }

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A re-created fragment starts in install mode, even if an earlier instance finished
        // extracting.
        DownloadFinish = false;
        // Without this, onCreateOptionsMenu is not called and the Report and Rate items never
        // appear.
        setHasOptionsMenu(true);
        Map = (MapObject) getArguments().getSerializable("Map");
        context = getActivity();
        String Url = Map.Html;
        progressBar = getActivity().findViewById(R.id.progressBarDetail);
        webView = getActivity().findViewById(R.id.webViewDetail);

        ButtonDownload = getActivity().findViewById(R.id.btnDownload);
        // The button and image stay hidden, with the progress bar showing, until onPageFinished
        // reveals them.
        ButtonDownload.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        ButtonDownload.setText("Install Map");


        ImageDownload = getActivity().findViewById(R.id.imgviewDownload);
        ImageDownload.setVisibility(View.INVISIBLE);

        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);



        webView.loadUrl(Url);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // This also fires for the bundled 404 page, so the button still appears after a
                // load error.
                progressBar.setVisibility(View.INVISIBLE);
                ButtonDownload.setVisibility(View.VISIBLE);
                ImageDownload.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // Replaces the failed page with the bundled asset page; that new load's
                // onPageFinished then shows the button.
                webView.loadUrl("file:///android_asset/404.html");
                Utils.Log("Webview onReceivedError");

            }

        });

        ButtonDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // After a successful extraction the button starts the game;
                // getLaunchIntentForPackage returns null when that package is not installed, which
                // leads to the dialog.
                if (DownloadFinish) {
                    Intent i = context.getPackageManager().getLaunchIntentForPackage("com.mojang.minecraftpe");
                    if (i != null) {
                        i.addCategory(Intent.CATEGORY_LAUNCHER);
                        context.startActivity(i);
                    } else {
                        Utils.ShowOkDialog(getActivity(), "Error", "You must download Minecraft PE app before run!");
                    }

                } else {
                    // An empty zip URL leads to the error dialog and starts no download.
                    if (Map.Map.length() > 0) {
                        ProgressDialog.show();
                        // Adds 4 to the shared Utils.CountEvent counter, which HttpRequestData
                        // seeds to MAX_COUNT_EVENT - 1.
                        Utils.CountEvent = Utils.CountEvent + 4;
                        String Url = Map.Map;

                        // Disabled and tinted red while installing; UnzipFile.onPostExecute clears
                        // the tint, but ResetButtonDownload only re-enables the button and resets
                        // its text.
                        ButtonDownload.setEnabled(false);
                        ButtonDownload.setText("Installing...");
                        ButtonDownload.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);

                        DownloadManager downloadmanager =
                                (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                        Uri uri = Uri.parse(Url);
                        DownloadManager.Request request = new DownloadManager.Request(uri);
                        // The millisecond clock makes each file name distinct per click. Downloads
                        // may use Wi-Fi or mobile data but not roaming, and the notification title
                        // uses Map.Name.
                        request.setDestinationInExternalPublicDir("MC Maps", "map_" + System.currentTimeMillis() + ".zip")
                                .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                                .setAllowedOverRoaming(false).setTitle("Downloading " + Map.Name + ".zip");

                        // Enqueue a new download
                        downloadmanager.enqueue(request);

                        // The id returned by enqueue is not kept; the receiver works only from the
                        // id carried in the broadcast.
                        Utils.Log("Download file: " + Map.Map);

                        // Show interstitial
                        ((MainActivity) getActivity()).ShowAds();
                    } else {
                        Utils.ShowOkDialog(context, "Error", "Sorry! Can not download this file at this time!");
                    }
                }

            }
        });


        // Runs on the main thread for each completion broadcast delivered while registered.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    try {

                        // Example: a first broadcast with id 42 is handled and stored; a repeated
                        // 42 returns at once, so the same zip is not extracted twice.
                        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                        if (downloadId == DownloadId) {
                            return;
                        }
                        DownloadId = downloadId;


                        DownloadManager downloadmanager =
                                (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);


                        // The download's own record gives its file (local_uri); the content URI
                        // of getUriForDownloadedFile names no file path.
                        Cursor cursor = downloadmanager.query(new DownloadManager.Query().setFilterById(downloadId));
                        Uri uri = null;
                        // moveToFirst is false when the download record is gone, and any status
                        // other than successful also leaves uri null.
                        if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                            uri = Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
                        }
                        cursor.close();

                        // A null URI means the download failed or its file is not available. The
                        // button goes back to install mode so the user can retry.
                        if (uri == null) {
                            Utils.ShowToast(getActivity(), "Error when download. Please report this map for us!", false);
                            ResetButtonDownload();

                        } else {
                            // The local URI is a file: URI, so getPath gives the file system path
                            // that UnzipFile opens.
                            String ZipFile = uri.getPath();
                            String TargetDir = Environment.getExternalStorageDirectory() + "/games/com.mojang/minecraftWorlds/";
                            Utils.Log("### downloadId " + downloadId + " PATH " + ZipFile);
                            // Extraction runs on an AsyncTask so the main thread is not blocked.
                            new UnzipFile(ZipFile, TargetDir).execute();
                        }


                    } catch (final Exception e) {
                        // If the fragment is detached, getActivity() returns null; the call inside
                        // the nested try then throws, and the inner catch only prints the stack
                        // trace.
                        e.printStackTrace();
                        try {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utils.ShowToast(getActivity(), "Error : " + e.getMessage(), false);
                                    ResetButtonDownload();
                                }
                            });
                        } catch (Exception e1) {
                            e.printStackTrace();
                        }


                    }

                }
            }
        };
        // Registered on the activity, so both unregister calls also go through getActivity(); it
        // stays registered until onDestroyView.
        getActivity().registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // Created here, before any click can call show(); it cannot be cancelled, so it stays
        // until code dismisses it.
        ProgressDialog = new ProgressDialog(getActivity());
        ProgressDialog.setTitle("Please Wait!");
        ProgressDialog.setMessage("Downloading map...");
        ProgressDialog.setCancelable(false);
        ((MainActivity) getActivity()).ShowAds();


    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Removes group-0 items already in the menu, so rebuilding the menu does not add Report
        // and Rate twice.
        menu.removeGroup(0);

        // Both items use group 0, id 0 and order 0; only their click listeners tell them apart.
        menu.add(0,
                0,
                0,
                "Report Map"
        )


                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // On confirm, sets Utils.AppTitle and swaps in UploadFragment on the back
                        // stack, so Back returns to this page.
                        Utils.ShowOkCancelDialog(context, "Report Map", "If this map does not work, please report to us, we will fix it. Do you want to continue?", true, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Utils.AppTitle = Map.TitleFilter;

                                // Set title
                                getActivity().getActionBar().setTitle("Report Map");
                                //Show fragment
                                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                                UploadFragment fragment = new UploadFragment(Map);

                                fragmentTransaction.replace(R.id.fragment, fragment);
                                fragmentTransaction.addToBackStack(null);

                                // Unlike commit(), this does not throw if the activity state was
                                // already saved, but the change can then be lost on restore.
                                fragmentTransaction.commitAllowingStateLoss();
                            }
                        }, null);
                        // Returning false does not consume the click, so the normal menu item
                        // handling still runs afterwards.
                        return false;
                    }
                })

                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        menu.add(0,
                0,
                0,
                "Rate App"
        )
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        //Rate
                        Utils.Rate(getActivity());

                        // Returns false for the same reason as the Report item.
                        return false;
                    }
                })

                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }


    /**
     * Used on failure paths: the button can be tapped again and the dialog closes, while
     * DownloadFinish stays false.
     */
    private void ResetButtonDownload() {
        ButtonDownload.setEnabled(true);
        ButtonDownload.setText("Install Map");
        ProgressDialog.dismiss();
    }

    /**
     * Unregisters here so broadcasts stop reaching a fragment whose views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            getActivity().unregisterReceiver(receiver);
            Utils.Log("Unregister receiver");
        } catch (Exception e) {
            Utils.Log("Exception unregisterReceiver " + e.getMessage());
        }

    }

    /**
     * Downloads without DownloadManager: params[0] is the URL and params[1] the file name under
     * /sdcard/mcpemaps. On success it chains UnzipFile into ExtractFilePath.
     */
    class DownloadZip extends AsyncTask<String, Integer, Boolean> {
        String DownloadFilePath;
        String ExtractFilePath = "/sdcard/games/com.mojang/minecraftWorlds/";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... params) {

            try {

                URL url = new URL(params[0]);
                // This connection only supplies the content length; the bytes are read through a
                // separate url.openStream() connection.
                URLConnection connection = url.openConnection();
                connection.connect();
                int lengthOfFile = connection.getContentLength();
                Utils.Log("##lengthOfFile " + lengthOfFile);
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                Utils.Log("##InputStream " + input + " url.openStream() " + url.openStream());
                // If /sdcard/mcpemaps does not exist, FileOutputStream throws
                // FileNotFoundException, and the catch returns false.
                DownloadFilePath = "/sdcard/mcpemaps/" + params[1];
                Utils.Log("##DownloadFilePath " + DownloadFilePath);
                OutputStream output = new FileOutputStream(DownloadFilePath);
                Utils.Log("##OutputStream " + output);
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // total is a long because total * 100 overflows an int past about 21.4 million
                    // bytes. Example: 512000 of 2048000 bytes publishes 25. A length of 0 throws
                    // ArithmeticException here, which the catch turns into false.
                    total += count;
                    publishProgress((int) (total * 100 / lengthOfFile));
                    output.write(data, 0, count);
                    Utils.Log("##while count" + count);
                }
                output.flush();
                output.close();
                input.close();
                return true;


            } catch (Exception e) {
                Utils.Log("Error Download: " + e.getMessage());
            }
            return false;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // Runs on the main thread, so the button text can be changed directly.
            ButtonDownload.setText("Downloading..." + progress[0] + "%");
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressBar.setVisibility(View.INVISIBLE);
            // The bar is hidden and then shown again on success, so it stays visible while
            // UnzipFile runs.
            if (result) {
                progressBar.setVisibility(View.VISIBLE);
                //UnZip file
                new UnzipFile(DownloadFilePath, ExtractFilePath).execute();
            } else {
                Toast.makeText(getActivity(), "Can not load database! Please check your network!", Toast.LENGTH_SHORT).show();
            }


        }


    }

    /**
     * Holds a running entry number and the current entry name for extraction progress.
     */
    class FileStruct {
        public int Index;
        public String Name;
    }


    /////////////////// Unzip Task /////////////////////////
    class UnzipFile extends AsyncTask<Void, FileStruct, Integer> {

        /**
         * A single object is updated for each entry and passed to publishProgress.
         * onProgressUpdate reads this field rather than its argument, so it shows whatever values
         * are current when the UI update runs.
         */
        FileStruct FileUnzipping;
        String ZipFile;
        String TargetDir;

        public UnzipFile(String ZipFile, String TargetDir) {
            this.ZipFile = ZipFile;
            this.TargetDir = TargetDir;
            FileUnzipping = new FileStruct();
        }

        @Override
        protected Integer doInBackground(Void... params) {

            try {

                // Opened only to count the entries for the progress maximum; the entries are then
                // read in order through a ZipInputStream.
                ZipFile zip = new ZipFile(ZipFile);
                progressBar.setMax(zip.size());
                zip.close();
                FileInputStream inputStream = new FileInputStream(ZipFile);

                ZipInputStream zipStream = new ZipInputStream(inputStream);

                // Canonical form resolves "." and ".." so it can be compared as a prefix with each
                // entry's resolved path.
                String targetPath = new File(TargetDir).getCanonicalPath();

                ZipEntry zEntry = null;

                while ((zEntry = zipStream.getNextEntry()) != null) {

                    FileUnzipping.Index++;
                    FileUnzipping.Name = zEntry.getName();
                    publishProgress(FileUnzipping);

                    // Skip entries that would be written outside the target directory
                    String entryPath = new File(TargetDir, zEntry.getName()).getCanonicalPath();
                    // Example: with target /s/worlds, entry "a/b.dat" resolves to
                    // /s/worlds/a/b.dat and is kept, while "../x" resolves to /s/x and is skipped.
                    // The added separator stops /s/worldsX from matching. Skipped entries still
                    // count in Index.
                    if (!entryPath.equals(targetPath) && !entryPath.startsWith(targetPath + File.separator)) {
                        continue;
                    }

                    // Directory entries are created with all their parents, unless the directory
                    // already exists.
                    if (zEntry.isDirectory()) {
                        File f = new File(TargetDir, zEntry.getName());
                        if (!f.isDirectory()) {
                            f.mkdirs();
                        }

                    } else {
                        // unzip the files

                        // Zips need not hold folder entries, so each file's folders are made here.
                        new File(TargetDir, zEntry.getName()).getParentFile().mkdirs();
                        // TargetDir already ends in "/", so this path has a doubled separator,
                        // which File normalizes.
                        FileOutputStream fout = new FileOutputStream(TargetDir + "/" + zEntry.getName());
                        BufferedOutputStream bufout = new BufferedOutputStream(fout);
                        byte[] buffer = new byte[1024];
                        int read = 0;
                        // read returns -1 at the end of the current entry, not of the archive;
                        // getNextEntry then moves on to the next one.
                        while ((read = zipStream.read(buffer)) != -1) {
                            bufout.write(buffer, 0, read);
                        }

                        // Close stream
                        bufout.close();
                        fout.close();

                    }
                }

                // Errors while closing are ignored, because every entry has already been written
                // by this point.
                try {
                    zipStream.closeEntry();
                    zipStream.close();
                } catch (Exception e) {

                }


                Utils.Log("Unzip complete. path :  " + TargetDir);
                return 1;
            } catch (Exception e) {
                Utils.Log("Unzip Unzipping failed");
                Utils.ShowToast(getActivity(), "Unzip fail. Please report this map for us!", true);
                e.printStackTrace();
            }

            return 0;
        }

        @Override
        protected void onProgressUpdate(FileStruct... progress) {
            super.onProgressUpdate(progress);
            // Example text: "Extracting file...3/12", where 12 is the entry count stored as the
            // bar maximum.
            ButtonDownload.setText("Extracting file..." + FileUnzipping.Index + "/" + progressBar.getMax());
        }


        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Runs for both results: the button is enabled again and the zip is deleted (a retry
            // downloads a new one). Only a success switches the button to Open Game.
            ProgressDialog.dismiss();
            progressBar.setVisibility(View.INVISIBLE);


            // Only 1 means success; 0 puts the button back into install mode.
            ButtonDownload.setText(result == 1 ? "Open Game" : "Install Map");
            ButtonDownload.setEnabled(true);
            ButtonDownload.getBackground().setColorFilter(null);
            // When true, the next click starts the game, and onDestroy skips its unregister
            // attempt.
            DownloadFinish = result == 1;

            //Delete Downloaded file
            File file = new File(ZipFile);
            // delete returns false when the file is missing, and only a successful delete is
            // logged.
            if (file.delete()) {
                Utils.Log("Delete file " + ZipFile);
            }

            // Only success shows a toast here; the failure toast is raised in doInBackground.
            if (result == 1) {
                Toast.makeText(getActivity(), "Install success!", Toast.LENGTH_SHORT).show();
            }


        }


    }

}
