/*
 * Lets the user report a map: it shows the map's filter title and a random six-character
 * confirmation code, and when the button is pressed with that code typed in, it hands a URL
 * carrying the map's name and the user's message to HttpRequest. The map comes in through the
 * arguments Bundle set by the one-argument constructor and is read back in onActivityCreated,
 * before the views are filled. A progress dialog is shown before the request and dismissed by
 * either callback. A "done" reply shows a thank-you toast and goes back; any other reply is logged
 * and reported as failed.
 */
package com.brirovex.citymaps;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lib.common.Utils;
import com.lib.common.net.HttpRequest;
import com.lib.common.net.IDataProcess;
import com.lib.common.net.IHttpRequestCallback;

import java.io.InputStream;
import java.util.Random;

public class UploadFragment extends Fragment {
    public static int           PICK_IMAGE_REQUEST = 1;
    ProgressDialog              mProgressDialog;
    MapObject					Map;
    /**
     * Starts empty; CreateConfirmCode appends six characters to it, and the button compares the
     * typed text against it.
     */
    String                      Code = "";
    InputStream                 inputStream;

    public UploadFragment(MapObject Map) {
        this.Map = Map;
        // Kept in the arguments too, for the empty constructor's instance that the system makes
        // when it rebuilds the screen.
        setArguments(new Bundle());
        getArguments().putSerializable("Map", Map);
    }

    public UploadFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.upload, container, false);
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Taken from the arguments rather than the field, so an instance made through the empty
        // constructor also gets the map.
        Map = (MapObject) getArguments().getSerializable("Map");

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setTitle("Uploading...");
        mProgressDialog.setMessage("Uploading...");
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setIndeterminate(false);

        // Must run before the code text view is set, or an empty code would be shown.
        CreateConfirmCode();

        TextView txtMapReport = getActivity().findViewById(R.id.txtMapReport);
        TextView txtConfirmCode = getActivity().findViewById(R.id.txtConfirmCode);
        final EditText editText = getActivity().findViewById(R.id.editCode);
        final EditText editMessage = getActivity().findViewById(R.id.editMessage);
        txtMapReport.setText("Map: " + Map.TitleFilter);
        txtConfirmCode.setText(Code);

        Button btnSend = getActivity().findViewById(R.id.btnUploadImage);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String TextCode = editText.getText().toString();
                String TextMessage = editMessage.getText().toString();
                // Compared ignoring case, so typing "a1b2c3" matches a shown "A1B2C3".
                if(TextCode.equalsIgnoreCase(Code)) {
                    // Uri.encode escapes spaces, ampersands and the like, so a message such as
                    // "bad map" is sent as "bad%20map" and cannot split the query string.
                    String Url = "http://data.example/html/minecraft/map/report.php?name="+Uri.encode(Map.Name)+"&message="+Uri.encode(TextMessage);
                    mProgressDialog.show();
                    new HttpRequest(Url, new IHttpRequestCallback() {
                        @Override
                        public void OnSuccess() {
                            mProgressDialog.dismiss();
                        }

                        @Override
                        public void OnError() {
                            mProgressDialog.dismiss();
                        }
                    }, new IDataProcess() {
                        @Override
                        public boolean Process(String Data) {
                            // With the constant on the left, a null reply is simply unequal and
                            // falls to the failure branch.
                            if ("done".equalsIgnoreCase(Data)) {
                                Utils.ShowToast(getActivity(), "Report this map success! Thank you!", true);
                                // Going back is posted to the UI thread, which closes this screen
                                // after a successful report.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getActivity().onBackPressed();
                                    }
                                });
                            } else {
                                Utils.Log("Response : " + Data);
                                Utils.ShowToast(getActivity(), "Not success!", true);
                            }
                            return false;
                        }
                    }).execute();
                } else {
                    Utils.ShowOkDialog(getActivity(), "Warning!", "Please enter confirm code!");
                }
            }
        });
    }

    @SuppressLint("DefaultLocale") public void CreateConfirmCode(){
        Random r = new Random();
        // The alphabet holds 28 characters, so each nextInt draw picks an index from 0 to 27;
        // draws of 5, 0 and 1 give "a1b".
        String alphabet = "12345abcdefghjklmnopqrstuvzy";

        for(int i = 0; i < 6; i++){
            Code += alphabet.charAt(r.nextInt(alphabet.length()));
        }
        // Only the letters change, and only for display, since the comparison ignores case anyway.
        Code = Code.toUpperCase();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Puts the action bar title back to the app title when this screen is destroyed.
        getActivity().getActionBar().setTitle(Utils.AppTitle);
    }
}
