/*
 * Seeds three downloaded series on a temporary volume and starts LoucheActivity, which rebuilds
 * the download database from that disk. The test then adds a subscribed series with no episodes
 * straight into PlayDao and opens My Download. It expects the fragment to list all four series,
 * then filters by one category so only Heist remains.
 */
package com.obnedor.server.websocket.fragment;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.obnedor.server.LoucheActivity;
import com.obnedor.server.R;
import com.obnedor.server.bean.PlayInfo;
import com.obnedor.server.dbase.PlayDao;
import com.obnedor.server.websocket.TestDisk;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MyDownloadFragmentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void downloadedSeriesOnDiskShowsInItsCategory() throws Exception {
        File volume = TestDisk.mount(tmp.getRoot());
        // Heist has two comma-separated categories, Picnic has one, and Quiz has no second_cate at
        // all.
        TestDisk.film(volume, 12, 34, "Heist", "\"second_cate\":\"动作,犯罪\",\"clarity\":\"hd\",\"video_mode\":\"2D\"");
        TestDisk.film(volume, 13, 35, "Picnic", "\"second_cate\":\"喜剧\",\"clarity\":\"hd\",\"video_mode\":\"2D\"");
        TestDisk.film(volume, 16, 36, "Quiz", "\"clarity\":\"hd\"");
        LoucheActivity louche = Robolectric.buildActivity(LoucheActivity.class).setup().get();
        // LoucheActivity rebuilds the download database from the disk 3 s after it starts
        TestDisk.idleUntil(() -> PlayDao.getInstance().queryForUniqueEQ("playlistid", "16") != null);
        // a series subscribed from the phone, with no episode yet
        PlayInfo subscribed = new PlayInfo();
        subscribed.playlistid = "15";
        subscribed.name = "51区特工";
        subscribed.isvalid = 1;
        // The subscribed series is added only after the rebuild is done, so it is in the database
        // when the download screen loads.
        PlayDao.getInstance().add(subscribed);
        louche.findViewById(R.id.tv_my_download).performClick();
        TestDisk.idleUntil(() -> louche.findViewById(R.id.right_navigation_layout_recyclerview) != null);
        MyDownloadFragment downloads = null;
        // Searches the attached fragments for the download fragment. If there were several, the
        // last one would be kept.
        for (Fragment fragment : louche.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MyDownloadFragment) {
                downloads = (MyDownloadFragment) fragment;
            }
        }
        // The lambdas below need an effectively final variable, so the found fragment is copied
        // into one.
        MyDownloadFragment shown = downloads;
        // Four items are expected: three series from the disk plus the subscribed one.
        TestDisk.idleUntil(() -> shown.mVideoRecyclerView.getAdapter().getItemCount() == 4);
        // The category row at position 3 leaves one series, Heist, whose categories include that
        // row's genre.
        shown.mTypeRecycleView.findViewHolderForAdapterPosition(3).itemView.performClick();
        TestDisk.idleUntil(() -> shown.mVideoRecyclerView.getAdapter().getItemCount() == 1 && shown.mVideoRecyclerView.getChildCount() == 1);
        assertEquals("Heist", ((TextView) shown.mVideoRecyclerView.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
    }
}
