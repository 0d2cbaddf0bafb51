package org.raltavia.merger.thiya.videojoin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.raltavia.merger.thiya.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoJoinActivityTest {

    @Test
    public void startsAsLauncherWithListAndAddShownAndMergeHidden() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VideoJoinActivity activity = Robolectric.buildActivity(VideoJoinActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.recylerView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab_add).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.merge).getVisibility());
    }

    @Test
    public void deniedStoragePermissionShowsToast() {
        VideoJoinActivity activity = Robolectric.buildActivity(VideoJoinActivity.class).setup().get();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        activity.onRequestPermissionsResult(112, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission",
                ShadowToast.getTextOfLatestToast());
    }
}
