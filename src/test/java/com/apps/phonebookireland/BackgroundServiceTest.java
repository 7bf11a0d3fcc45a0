/*
 * Checks that BackgroundService downloads the listings of every category already in the local
 * database, and that a later run fetches nothing once listings are cached; onHandleIntent is
 * called directly, so no intent delivery is involved.
 */
package com.apps.phonebookireland;

import static com.apps.phonebookireland.AppHost.waitFor;
import static org.junit.Assert.assertEquals;

import com.apps.phonebookireland.database.DBOpenHelper;
import com.apps.phonebookireland.models.CategoryDetailModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {

    @Test
    public void downloadsEveryCachedCategoryOnlyWhileNoListingIsCached() {
        AppHost.startServer();
        BackgroundService service = Robolectric.buildIntentService(BackgroundService.class).create().get();
        DBOpenHelper db = new DBOpenHelper(service);
        db.addCategoryData("1", "Plumbers", "", "7");
        db.addCategoryData("2", "Electricians", "", "2");

        service.onHandleIntent(null);
        // 9 is the 7 plumbers plus the 2 electricians, matching the counts given to
        // addCategoryData.
        waitFor(() -> db.getAllCategorywiserecordData().size() == 9);
        assertEquals(7, db.getCategoryrecordIdData("1").size());
        assertEquals("Bright Spark Electrical", ((CategoryDetailModel) db.getCategoryrecordIdData("2").get(0)).getCname());

        db.addCategoryData("3", "Restaurants", "", "1");
        service.onHandleIntent(null);
        // Nothing is expected to arrive, so instead of waiting on a condition the looper runs for
        // one second before the check.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, db.getCategoryrecordIdData("3").size());
        assertEquals("each look-up closes its cursor", 0, AppHost.openCursors());
    }
}
