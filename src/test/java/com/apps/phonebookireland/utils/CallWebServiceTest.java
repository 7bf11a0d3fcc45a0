/*
 * Checks that two CallWebService requests created back to back each go to their own URL. AsyncTask
 * work is captured in a list instead of running, so both requests exist before either one runs.
 * When they then run, only the one aimed at the started server may deliver a result.
 */
package com.apps.phonebookireland.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.apps.phonebookireland.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallWebServiceTest {

    @Test
    public void eachRequestGoesToItsOwnUrlWhenTwoStartTogether() throws Exception {
        AppHost.startServer();
        List<Runnable> held = new ArrayList<>();
        // The executor only collects the tasks, so neither request can complete before the second
        // has been created.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        HashMap<String, String> form = new HashMap<>();
        form.put("API", "get_category_list");
        form.put("page", "1");
        JSONObject[] answers = new JSONObject[2];
        new CallWebService("POST", Constant.getCategoryList, form) {
            @Override
            public void OnGettingResult(JSONObject result) {
                answers[0] = result;
            }
        };
        // This URL points at port 1 on the loopback address, where no answer is expected;
        // answers[1] must stay null. If the two requests swapped URLs, answers[0] would be null as
        // well.
        new CallWebService("POST", "http://127.0.0.1:1/api/getCategoryList", form) {
            @Override
            public void OnGettingResult(JSONObject result) {
                answers[1] = result;
            }
        };
        AppHost.runHeld(held);
        // "1" can only come from the started server, which shows the first request used its own
        // URL.
        assertEquals("1", answers[0].optString("success"));
        assertNull(answers[1]);
    }
}
