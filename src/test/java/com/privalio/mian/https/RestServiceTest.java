/*
 * Exercises RestService against the server replacement: paging of the seeded list, error codes
 * with their messages, and how BaseTask routes a request to onSuccess or onFailure. Tests that
 * point mian.api elsewhere rely on restore putting it back after each test.
 */
package com.privalio.mian.https;

import com.privalio.mian.Harness;
import com.privalio.mian.entity.GetListApp;
import com.privalio.mian.entity.ResultData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RestServiceTest {
    private final RestService service = new RestService();

    @Before
    public void setUp() throws Exception {
        // The server and the counting executor must be in place before any BaseTask runs, so that
        // settle can wait for it.
        Harness.server();
    }

    @After
    public void restore() throws Exception {
        System.setProperty("mian.api", Harness.server().url());
    }

    @Test
    public void listPageThenEmptyPage() throws Exception {
        ResultData<List<GetListApp>> first = service.getListApp("1");
        assertEquals(ErrorCode.SUCCESS.value, first.getCode());
        assertEquals(3, first.getResult().size());
        assertEquals("修图小助手", first.getResult().get(0).title);
        assertEquals(Harness.server().url() + "page/app-1", first.getResult().get(0).url);
        ResultData<List<GetListApp>> second = service.getListApp("2");
        assertEquals(ErrorCode.SUCCESS.value, second.getCode());
        assertTrue(second.getResult().isEmpty());
    }

    @Test
    public void errorCodesCarryTheirMessage() throws Exception {
        ResultData<?> unknown = service.getMyAccount("999");
        assertEquals("2", unknown.getCode());
        assertEquals("用户不存在", unknown.getMessage());
        // A null id with an empty second argument yields NODATA rather than an exception.
        assertEquals(ErrorCode.NODATA.value, service.getMyCollect(null, "").getCode());
    }

    @Test
    public void unreachableServerAndHttpErrorGiveOnFailure() throws Exception {
        // Binding port 0 and closing the socket gives a port that was just free, so the first
        // request meets a refused connection.
        ServerSocket closed = new ServerSocket(0);
        int port = closed.getLocalPort();
        closed.close();
        assertEquals("failure", runTask("http://127.0.0.1:" + port + "/"));
        // A path the server does not serve must also end in onFailure, while the plain base ends
        // in onSuccess.
        assertEquals("failure", runTask(Harness.server().url() + "missing/"));
        assertEquals("success", runTask(Harness.server().url()));
    }

    private String runTask(String api) {
        // The task's RestService is created in getData, after this property is set, so its
        // requests go to api.
        System.setProperty("mian.api", api);
        final List<String> outcome = new ArrayList<String>();
        new BaseTask<ResultData<List<GetListApp>>>(RuntimeEnvironment.getApplication()) {
            @Override
            public ResultData<List<GetListApp>> getData(Object... params) throws Exception {
                return new RestService().getListApp("1");
            }

            @Override
            public void onSuccess(ResultData<List<GetListApp>> data) {
                outcome.add("success");
            }

            @Override
            public void onFailure() {
                outcome.add("failure");
            }
        }.execute();
        // settle waits for the background request and the main-looper callback; then exactly one
        // callback, success or failure, must have run.
        Harness.settle();
        assertEquals(1, outcome.size());
        return outcome.get(0);
    }
}
