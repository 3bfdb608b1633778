/*
 * Shows two versions side by side: the installed package's versionName, read at once from the
 * PackageManager, and the string Utils.getVersionFromWeb returns, fetched on a background
 * AsyncTask. The fetched value is written into its TextView when the task finishes. The page also
 * sets the action bar title of its MainActivity host.
 */
package it.peltavia.macbeth.fragments;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.peltavia.macbeth.MainActivity;
import it.peltavia.macbeth.R;
import it.peltavia.macbeth.utils.Utils;

/**
 * The installed app's version beside the newest one that the restaurant's web server names.
 */
public class InfoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.info_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((MainActivity) getActivity()).getSupportActionBar().setTitle("Info");

        String appVersion;
        // getPackageInfo throws NameNotFoundException for a package name that is not installed;
        // the page then shows "-" rather than failing.
        try {
            appVersion = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = "-";
        }

        ((TextView) getView().findViewById(R.id.tv_app_version)).setText("Versione installata: " + appVersion);
        // The web server is read off the main thread, so a slow network does not freeze the page.
        final TextView webVersion = (TextView) getView().findViewById(R.id.tv_web_version);
        // onPostExecute runs back on the main thread, so it may write to the captured TextView;
        // the returned string is appended unchanged after the label.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return Utils.getVersionFromWeb();
            }

            @Override
            protected void onPostExecute(String version) {
                webVersion.setText("Ultima versione: " + version);
            }
        }.execute();
    }
}
