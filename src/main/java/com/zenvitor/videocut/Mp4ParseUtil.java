package com.zenvitor.videocut;

import android.util.Log;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Cuts a part out of an MP4 without re-encoding (isoparser). The cut starts at the key frame at or
 * before the asked start, since a video track can only begin with one.
 */
public class Mp4ParseUtil {
    private static final String TAG = "Mp4ParseUtil";

    /**
     * Writes the part [startMs, endMs] of srcPath to outDir/outName (outDir is created). Returns
     * false when the source cannot be read or the result cannot be written.
     */
    public static boolean cutMp4(long startMs, long endMs, String srcPath, String outDir, String outName) {
        try {
            Movie movie = MovieCreator.build(srcPath);
            List<Track> tracks = movie.getTracks();
            movie.setTracks(new ArrayList<Track>());

            double startTime = startMs / 1000.0;
            double endTime = endMs / 1000.0;
            for (Track track : tracks) {
                long[] sync = track.getSyncSamples();
                if (sync != null && sync.length > 0) {
                    startTime = syncTimeBefore(track, startTime);
                    break;
                }
            }

            for (Track track : tracks) {
                long[] durations = track.getSampleDurations();
                double timescale = track.getTrackMetaData().getTimescale();
                long startSample = 0;
                long endSample = durations.length;
                double time = 0;
                boolean endFound = false;
                for (int i = 0; i < durations.length; i++) {
                    if (time <= startTime + 1e-6) {
                        startSample = i;
                    }
                    if (!endFound && time >= endTime) {
                        endSample = i;
                        endFound = true;
                    }
                    time += durations[i] / timescale;
                }
                if (endSample > startSample) {
                    movie.addTrack(new CroppedTrack(track, startSample, endSample));
                }
            }

            Container out = new DefaultMp4Builder().build(movie);
            File dir = new File(outDir);
            dir.mkdirs();
            FileOutputStream fos = new FileOutputStream(new File(dir, outName));
            out.writeContainer(fos.getChannel());
            fos.close();
            for (Track track : tracks) {
                track.close();
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "cut of " + srcPath + " failed: " + e);
            return false;
        }
    }

    /** The time of the last key frame at or before time, in seconds. */
    private static double syncTimeBefore(Track track, double time) {
        long[] sync = track.getSyncSamples();
        long[] durations = track.getSampleDurations();
        double timescale = track.getTrackMetaData().getTimescale();
        double result = 0;
        double t = 0;
        for (int i = 0; i < durations.length; i++) {
            // sync sample numbers count from 1
            if (Arrays.binarySearch(sync, i + 1) >= 0) {
                if (t > time + 1e-6) {
                    break;
                }
                result = t;
            }
            t += durations[i] / timescale;
        }
        return result;
    }
}
