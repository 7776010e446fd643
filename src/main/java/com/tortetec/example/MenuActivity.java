/*
 * Shows a two-row list with the camera's firmware version and the app's version. The app version
 * is read once in onCreate. The firmware row shows "…" until a background thread sends command
 * 3012 to the camera and posts the answer back to the UI thread. showRows rebuilds the list that
 * the adapter shares, so both rows always appear, firmware first.
 */
package com.tortetec.example;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.obrenix.app.R;
import com.obrenix.hd.app.common.GlobalApp;
import com.tortetec.util.ParseResult;
import com.tortetec.util.SendCmdParseEntity;
import com.tortetec.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * The NTK camera's menu: the camera's firmware version (command 3012) and the app's version, one
 * row each.
 */
public class MenuActivity extends Activity {

    /**
     * The adapter holds this same list object, so showRows must change it in place; assigning a
     * new list would leave the ListView on the old one.
     */
    private List<String> rows = new ArrayList<String>();
    private NtkMenuAdapter adapter;
    private String versionName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_ntk);
        GlobalApp.getInstance().addActivity(this);
        try {
            // If the lookup fails, versionName stays "" and the row reads just "V".
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        findViewById(R.id.app_bg).setBackgroundDrawable(getResources().getDrawable(GlobalApp.BgColor));
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The adapter must exist before the first showRows call, because showRows calls
        // adapter.notifyDataSetChanged.
        adapter = new NtkMenuAdapter(this, rows);
        ((ListView) findViewById(R.id.list_menu)).setAdapter(adapter);
        showRows("…");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This runs off the main thread because sendCommand blocks until the camera
                // answers or its timeouts end; it returns null on failure, and qryResultString
                // passes that null through.
                ParseResult result = SendCmdParseEntity.qryResultString(SendCmdParseEntity.sendCommand("http://" + Util.getDeviceIP() + "/?custom=1&cmd=3012", 3012));
                // An unreachable camera, an unreadable reply and a reply without a <String> all
                // show the "failed" text instead of a version.
                final String firmware = result == null || result.getString() == null ? getString(R.string.dialog_failed) : result.getString();
                // rows and the adapter may only be touched on the UI thread, so the update is
                // posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showRows(firmware);
                    }
                });
            }
        }).start();
    }

    private void showRows(String firmware) {
        rows.clear();
        rows.add(getString(R.string.setting_firmware_version) + ": " + firmware);
        rows.add(getString(R.string.setting_app_version) + ": V" + versionName);
        adapter.notifyDataSetChanged();
    }
}
