/*
 * Helper for t5 tests. rig() first resets the static flags the t5 screens keep between tests:
 * PreviewActivity's four flags by reflection, the AppConstant completion and start flags,
 * MovieListActivity's playback mode, and the delete and setting results. It then makes the
 * thumbnail folder and returns an AmbaRig around an AmbaCameraA12 on the given card. connect()
 * opens Main in that rig, clicks connect and returns the PreviewActivity intent it started. Call
 * rig() before connect() so that no flag left from an earlier test steers the new screens.
 */
package com.obrenix.hd.app.t5;

import android.content.Intent;

import com.obrenix.app.R;
import com.obrenix.hd.app.activity.Main;
import com.obrenix.hd.app.t5.movielist.ImagePagerTextFragment;
import com.obrenix.hd.app.t5.movielist.MovieListActivity;
import com.obrenix.hd.app.t5.setting.SettingActivity;
import com.obrenix.hd.app.v5.AmbaRig;
import com.obrenix.hd.app.v5.util.AppConstant;

import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import standin.AmbaCameraA12;

/** The Amba rig with the A12 camera, the t5 screens' state reset, and Main's connect to it. */
public final class A12 {

    private A12() {
    }

    public static AmbaRig rig(File card) throws Exception {
        // Set by reflection using the field names as they stand.
        for (String flag : new String[] {"isRecording", "isPhoto", "isRecord", "isRec"}) {
            ReflectionHelpers.setStaticField(PreviewActivity.class, flag, false);
        }
        AppConstant.VIDEORECORDCOMPLETE = AppConstant.BURSTCOMPLETE = AppConstant.PHOTOAUTOCOMPLETE = false;
        AppConstant.PHOTOBURSTCOMPLETE = AppConstant.PRECISECONTCOMPLETE = AppConstant.PHOTOTAKEN = false;
        AppConstant.STARTVIDEORECORD = AppConstant.STARTAUTOPHOTO = AppConstant.STARTPHOTOCAPTURE = false;
        AppConstant.SELFCAPTURESTOP = false;
        MovieListActivity.pbMode = MovieListActivity.MODE_PLAYBACK;
        ImagePagerTextFragment.isDelete = false;
        SettingActivity.result = null;
        // mkdirs leaves an existing folder in place and creates any missing parents.
        new File(AppConstant.thumbPath).mkdirs();
        return new AmbaRig(new AmbaCameraA12(AmbaRig.HOST, card));
    }

    public static AmbaCameraA12 camera(AmbaRig rig) {
        // The cast holds for rigs made by rig(), which always wraps an AmbaCameraA12.
        return (AmbaCameraA12) rig.camera;
    }

    /** Main's connect button on the camera's Wi-Fi: the intent of the t5 preview it opens. */
    public static Intent connect(AmbaRig rig) throws Exception {
        Main main = rig.open(Main.class);
        main.findViewById(R.id.connectCamera).performClick();
        return AmbaRig.started(main, PreviewActivity.class);
    }
}
