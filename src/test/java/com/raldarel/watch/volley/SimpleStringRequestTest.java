/*
 * Posts the app's 10010 request through RequestManager to the test server and checks that each
 * kind of answer reaches its listener method: a success tagged with the code, a failure with the
 * server's message, an error for a body that is not JSON, and the network listener when no server
 * answers.
 */
package com.raldarel.watch.volley;

import static org.junit.Assert.assertEquals;

import com.raldarel.watch.AppTestBase;
import com.raldarel.watch.entityno.SimpleResult;
import com.raldarel.watch.listener.SimpleResponseListener;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class SimpleStringRequestTest extends AppTestBase {
    private final List<String> answers = new ArrayList<>();

    private void post(String url, String userID) throws Exception {
        JSONObject json = new JSONObject().put("code", "10010").put("data", new JSONObject().put("userID", userID));
        RequestManager.getInstance().addRequest(new SimpleStringRequest(null, url, json, new SimpleResponseListener() {
            @Override
            public void onSuccess(String requestTag, String resultJson) {
                answers.add("success " + requestTag);
            }

            @Override
            public void onFailure(String requestTag, SimpleResult result) {
                answers.add("failure " + result.getMessage());
            }

            @Override
            public void onError(String requestTag, SimpleResult result) {
                answers.add("error " + result.getMessage());
            }
        }, error -> answers.add("network")), this);
        // Waits for one more answer, so each post finishes before the next one starts and answers
        // keeps call order.
        int count = answers.size();
        waitFor(() -> answers.size() > count);
    }

    @Test
    public void answersGoToSuccessFailureErrorOrTheNetworkListener() throws Exception {
        post(server.url(), "u1");
        post(server.url(), "nobody");
        server.addVoice("u1", "cw1", "not json".getBytes());
        // The voice URL returns raw bytes that are not JSON, and they must end in onError.
        post(server.url().replace("User/Entrance", "voice/v1.amr"), "u1");
        // Nothing answers on port 1 here, so the request fails at the network level.
        post("http://127.0.0.1:1/User/Entrance", "u1");
        assertEquals(List.of("success 10010", "failure 用户不存在", "error not json", "network"), answers);
    }
}
