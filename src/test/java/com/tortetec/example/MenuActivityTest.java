/*
 * Checks the menu screen's rows against a local NTK camera whose firmware string is set in setUp.
 * openMenu taps the menu button on the camera screen and builds MenuActivity from the intent that
 * tap started. firmwareRow polls the first row until its text no longer ends in an ellipsis, which
 * marks the firmware query as still pending. One test expects the firmware row, the app version
 * row, and cmd 3012 as the camera's first request. The other stops the camera and expects the row
 * to read Failed.
 */
package com.tortetec.example;

import static com.tortetec.example.NtkSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.obrenix.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** The NTK camera's menu rows (MenuActivity through NtkMenuAdapter). */
@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    private NtkSession ntk;

    @Before
    public void setUp() throws Exception {
        ntk = new NtkSession();
        ntk.camera.setFirmware("NT-FW-2.31");
    }

    @After
    public void tearDown() {
        ntk.close();
    }

    /** The menu opened from the camera screen, with its first row's text once it is final. */
    private String firmwareRow(final ListView rows) throws Exception {
        return waitFor(new Callable<String>() {
            @Override
            public String call() {
                // getView builds a fresh row from the adapter on each poll, so the text always
                // reflects the adapter's current data.
                String row = ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.text1)).getText().toString();
                // Returning null keeps waitFor polling, and the first non-null text is returned.
                return row.endsWith("…") ? null : row;
            }
        });
    }

    private ListView openMenu() {
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class).setup().get();
        video.findViewById(R.id.btn_menu).performClick();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, shadowOf(video).getNextStartedActivity()).setup().get();
        return (ListView) menu.findViewById(R.id.list_menu);
    }

    @Test
    public void menuShowsTheCamerasFirmwareAndTheAppVersion() throws Exception {
        ListView rows = openMenu();

        assertEquals("Firmware version: NT-FW-2.31", firmwareRow(rows));
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("App version: V1.0.0", rows.getAdapter().getItem(1));
        // The firmware query must be the first request the camera logged.
        assertEquals("/?custom=1&cmd=3012", ntk.camera.requests.get(0));
    }

    @Test
    public void unreachableCameraShowsFailed() throws Exception {
        // Stopping the camera before the menu opens means the firmware query cannot connect.
        ntk.camera.stop();
        assertEquals("Firmware version: Failed", firmwareRow(openMenu()));
    }
}
