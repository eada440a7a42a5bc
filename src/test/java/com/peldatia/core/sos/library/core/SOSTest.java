/*
 * Exercises the SOS upload library against the local server: normal and chunked single files,
 * lists, resuming from cached metadata, video sessions, error logs, pre-checks and retries. Before
 * each test UploadExample.initialize gets a fresh cache folder, the user id is set to u1, and two
 * files are made: one of 5000 bytes and one 1000 bytes short of six units. Uploads report to a
 * Printer whose await blocks until the library's callbacks end, and the assertions read its
 * printed lines through out(). After each test the interceptor is dropped and the library
 * destroyed, so no test sees another's state.
 */
package com.peldatia.core.sos.library.core;

import static com.garririx.host.UploadExample.HOST;
import static com.garririx.host.UploadExample.UNIT;
import static com.garririx.host.UploadExample.fetch;
import static com.garririx.host.UploadExample.makeFile;
import static com.garririx.host.UploadExample.sameOnServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garririx.host.AppTest;
import com.garririx.host.UploadExample;
import com.garririx.host.UploadExample.ListPrinter;
import com.garririx.host.UploadExample.Printer;
import com.peldatia.core.sos.library.common.Environments;
import com.peldatia.core.sos.library.common.ErrorCode;
import com.peldatia.core.sos.library.common.FileType;
import com.peldatia.core.sos.library.common.UploadType;
import com.peldatia.core.sos.library.common.UploadWay;
import com.peldatia.core.sos.library.export.HttpRequestInterceptor;
import com.peldatia.core.sos.library.model.request.MetaData;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

public class SOSTest extends AppTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private File small;
    private File large;

    @Before
    public void initialize() throws Exception {
        UploadExample.initialize(dir.newFolder("cache"));
        SOS.setServiceUserId("u1");
        small = makeFile(dir.getRoot(), "small.bin", 5000);
        // s2 expects six requests for this size and s4 a six-entry unit list.
        large = makeFile(dir.getRoot(), "large.bin", 6 * UNIT - 1000);
    }

    @After
    public void destroy() {
        SOS.setHttpRequestInterceptor(null);
        SOS.destory();
    }

    /**
     * Starts an asynchronous upload with the printer as listener and blocks until it reports the
     * end; the returned printer holds the result.
     */
    private Printer upload(String label, File file, UploadType type, UploadWay way) throws Exception {
        Printer printer = new Printer(label);
        SOS.doAsyncFileUpload(file.getPath(), FileType.FILE, type, way, printer);
        return printer.await();
    }

    /**
     * Rewrites only request URLs and passes the parameter map through unchanged; tests use it to
     * point requests at the local host or at broken ports.
     */
    private static HttpRequestInterceptor rewriting(UnaryOperator<String> url) {
        return new HttpRequestInterceptor() {
            @Override public String handleUrl(String u) { return url.apply(u); }
            @Override public Map<String, Object> handleParameterMap(Map<String, Object> map) { return map; }
        };
    }

    @Test
    public void s1InitializeChecksItsArgumentsAndReleaseTakesItsUploadServerFromTheGeoIpLookup() throws Exception {
        // Destroys the instance that @Before set up, so that initialize can be checked from
        // scratch.
        SOS.destory();
        assertFalse(SOS.isInitialized());
        try {
            // An empty service code must throw with the library's message and leave the library
            // uninitialized.
            SOS.initialize(RuntimeEnvironment.getApplication(), Environments.RELEASE, dir.getRoot(), "", "1.0");
            throw new AssertionError("initialized without a service code");
        } catch (IllegalArgumentException e) {
            assertEquals(ErrorCode.INCORRECT_SERVICE_CODE.getErrorCodeMessage(), e.getMessage());
        }
        assertFalse(SOS.isInitialized());

        SOS.initialize(RuntimeEnvironment.getApplication(), Environments.RELEASE, dir.newFolder("release"), "GAME", "1.0");
        SOS.setServiceUserId("u1");
        // the release bootstrap server is this machine for the test
        SOS.setHttpRequestInterceptor(rewriting(u -> u.replace("//ud.example", "//" + HOST)));
        SOS.setEnvironment(Environments.RELEASE);
        Thread.sleep(3100); // the location set with the environment expires after 3 s
        Printer upload = upload("release", small, UploadType.AUTO, UploadWay.AUTO);
        // The upload server comes from the lookup's answer, which the local server gives only
        // because the release URL was rewritten to this host.
        assertEquals(HOST, SOS.getGeoIpLocation().getUdServer());
        assertEquals("ZZ", SOS.getGeoIpLocation().getCountryCode());
        assertTrue(out(), sameOnServer(upload.result, small));
        SOS.destory();
        assertFalse(SOS.isInitialized());
    }

    @Test
    public void s2UploadsASmallFileNormallyAndALargeOneInParallelChunks() throws Exception {
        assertTrue(out(), sameOnServer(upload("small", small, UploadType.AUTO, UploadWay.AUTO).result, small));
        assertTrue(out(), sameOnServer(upload("large", large, UploadType.AUTO, UploadWay.AUTO).result, large));
        // AUTO chooses by size: the 5000-byte file goes as one normal request and the large one as
        // chunks sent in parallel.
        assertTrue(out(), out().contains("small: prepared NORMAL SEQUENTIAL"));
        assertTrue(out(), out().contains("large: prepared CHUNK PARALLEL\nlarge: 6 request(s)"));
        assertTrue(out(), out().contains("large: progress 100% (" + large.length() + " of " + large.length() + " bytes)"));
    }

    @Test
    public void s3UploadsAList() throws Exception {
        List<File> files = List.of(small, large, makeFile(dir.getRoot(), "c.bin", 1));
        ListPrinter list = new ListPrinter();
        // The missing path in the middle is dropped: three results come back, in the order of the
        // remaining files.
        SOS.doAsyncFileListUpload(List.of(files.get(0).getPath(), "/no/such/file", files.get(1).getPath(), files.get(2).getPath()),
                FileType.FILE, UploadType.AUTO, UploadWay.AUTO, list);
        assertEquals(out(), 3, list.await().results.size());
        for (int i = 0; i < 3; i++) {
            assertTrue(out(), sameOnServer(list.results.get(i), files.get(i)));
        }
    }

    @Test
    public void s3GivesEachSmallFileOfAListAnIdOfItsOwn() throws Exception {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < 20; i++) paths.add(makeFile(dir.getRoot(), i + ".bin", 10).getPath());
        List<Map<Integer, String>> ids = new ArrayList<>();
        ListPrinter list = new ListPrinter() {
            @Override public void onPreparationComplete(Map<Integer, String> idMap) { ids.add(idMap); }
        };
        SOS.doAsyncFileListUpload(paths, FileType.FILE, UploadType.AUTO, UploadWay.AUTO, list);
        list.await();
        // The first id map given to onPreparationComplete must hold 20 distinct ids, one per file;
        // putting its values in a set would expose any duplicate.
        assertEquals(ids.toString(), 20, new HashSet<>(ids.get(0).values()).size());
    }

    @Test
    public void s4ResumesACancelledUploadFromItsCachedMetaDataAndClearsOldCaches() throws Exception {
        SOS.destory();
        File cache = dir.newFolder("old");
        // A stale .gd file and an fcud folder in the cache must be removed by initialize; the loop
        // waits up to 5 s because the removal is seen only after some delay.
        assertTrue(new File(cache, "x.gd").createNewFile() && new File(cache, "fcud").mkdir());
        UploadExample.initialize(cache);
        for (int i = 0; i < 50 && new File(cache, "fcud").exists(); i++) Thread.sleep(100);
        assertFalse(new File(cache, "x.gd").exists() || new File(cache, "fcud").exists());

        SOS.setServiceUserId("u1");
        Printer cancel = new Printer("cancel") {
            @Override public synchronized void onFileDataUploadProgress(long uploaded, int unitIndex, int unitCount) {
                // Cancels the upload's own tasks once progress reaches unit 2, provided tasks is
                // already set, so units 0 and 1 are done, as the cached unit info [1, 1, 0, 0, 0,
                // 0] then shows.
                if (unitIndex == 2 && tasks != null) SOS.cancelUploadRequests(tasks);
            }
        };
        // CHUNK with SEQUENTIAL sends the chunks one after another, so the cancel lands at a known
        // unit.
        SOS.doAsyncFileUpload(large.getPath(), FileType.FILE, UploadType.CHUNK, UploadWay.SEQUENTIAL, cancel);
        cancel.await();
        List<MetaData> cached = SOS.getCachedUserMetaDataList();
        assertEquals(out(), 1, cached.size());
        assertEquals("[1, 1, 0, 0, 0, 0]", cached.get(0).getUnitUploadInfo().toString());

        Printer resume = new Printer("resume");
        // Resuming from the metadata sends only the four units left (six minus the two done), and
        // a finished upload removes its cache entry.
        SOS.doAsyncFileUpload(cached.get(0), resume);
        assertTrue(out(), sameOnServer(resume.await().result, large));
        assertTrue(out(), out().contains("resume: 4 request(s)"));
        assertTrue(SOS.getCachedUserMetaDataList().isEmpty());
    }

    @Test
    public void s5UploadsAVideoThroughItsSessionChunksAndStatusToDone() throws Exception {
        Printer video = new Printer("video");
        // The final supplier returns false, so the upload is never asked to cancel; the large file
        // goes in six chunk requests.
        SOS.doAsyncVideoUpload("v1", "token", large.getPath(), UploadWay.AUTO, video, () -> false);
        assertTrue(out(), sameOnServer(video.await().result, large));
        assertTrue(out(), out().contains("video: 6 request(s)"));

        // A non-ASCII file name checks that the name survives the video session.
        File named = makeFile(dir.getRoot(), "동영상.bin", 5000);
        Printer utf8 = new Printer("named video");
        SOS.doAsyncVideoUpload("v1", "token", named.getPath(), UploadWay.AUTO, utf8, () -> false);
        assertTrue(out(), sameOnServer(utf8.await().result, named));
    }

    @Test
    public void s6AFailedVideoSessionDispatchesAnErrorLog() throws Exception {
        // split with -1 keeps trailing empty pieces, so the piece count is the number of
        // VIDEO_SESSION entries plus one, both here and in the later checks.
        int before = new String(fetch("/sos/logs"), StandardCharsets.UTF_8).split("VIDEO_SESSION", -1).length;
        Printer video = new Printer("video");
        // An empty token makes the server refuse the session with status 403.
        SOS.doAsyncVideoUpload("v1", "", large.getPath(), UploadWay.AUTO, video, () -> false);
        video.await();
        assertTrue(out(), out().contains("video: creation failure: java.io.IOException: HTTP Status 403"));
        String logs = "";
        // The error log reaches the server after the upload has ended, so the loop polls for up to
        // 5 s until one more VIDEO_SESSION entry appears.
        for (int i = 0; i < 50 && logs.split("VIDEO_SESSION", -1).length == before; i++) {
            Thread.sleep(100);
            logs = new String(fetch("/sos/logs"), StandardCharsets.UTF_8);
        }
        assertEquals(logs, before + 1, logs.split("VIDEO_SESSION", -1).length);
        assertTrue(logs, logs.contains("\"logType\":\"error\""));
    }

    @Test
    public void preChecksAndMetaDataChecksFailWithTheLibraryMessages() throws Exception {
        // Each of these failures is reported by the pre-check with its ErrorCode message.
        upload("missing", new File(dir.getRoot(), "none"), UploadType.AUTO, UploadWay.AUTO);
        assertTrue(out(), out().contains("missing: pre-check error: " + ErrorCode.FILE_NOT_EXIST.getErrorCodeMessage()));
        SOS.setServiceUserId(null);
        upload("no user", small, UploadType.AUTO, UploadWay.AUTO);
        assertTrue(out(), out().contains("no user: pre-check error: " + ErrorCode.SERVICE_USER_ID_REQUIRED.getErrorCodeMessage()));

        SOS.setServiceUserId("u1");
        // Metadata whose user becomes u2 while the library's user is u1 must be rejected as
        // invalid when it is resumed.
        MetaData other = new MetaData(SOS.VERSION, new com.peldatia.core.sos.library.model.Service("GAME", "1.0"), HOST,
                UploadType.NORMAL, UploadWay.SEQUENTIAL, small, FileType.FILE, small.length()).initiate();
        other.getService().setUserId("u2");
        Printer resume = new Printer("other user");
        SOS.doAsyncFileUpload(other, resume);
        resume.await();
        assertTrue(out(), out().contains("other user: creation failure: java.lang.IllegalArgumentException: "
                + ErrorCode.INVALID_META_DATA.getErrorCodeMessage()));
        // After destory the next upload fails its pre-check with INIT_REQUIRED.
        SOS.destory();
        upload("destroyed", small, UploadType.AUTO, UploadWay.AUTO);
        assertTrue(out(), out().contains("destroyed: pre-check error: " + ErrorCode.INIT_REQUIRED.getErrorCodeMessage()));
    }

    @Test
    public void aFailedConnectionOrBodilessErrorIsRetriedAndAVideoCancelledBeforeItsChunksUploadsNothing() throws Exception {
        int closed;
        // Binding and then closing a socket leaves a port with nothing listening, so a connection
        // to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        HttpServer bodiless = HttpServer.create(new InetSocketAddress(HOST, 0), 0);
        // Answers every request with 503 and no body (length -1).
        bodiless.createContext("/", exchange -> { exchange.sendResponseHeaders(503, -1); exchange.close(); });
        bodiless.start();
        int[] ports = {closed, bodiless.getAddress().getPort()};
        int[] calls = {0};
        // replaceFirst swaps the URL's first ":port/" for the closed port on call 0 and for the
        // 503 server on call 1; from call 2 on the URL passes unchanged, so the third attempt
        // reaches the real server.
        SOS.setHttpRequestInterceptor(rewriting(u -> calls[0] < 2 ? u.replaceFirst(":\\d+/", ":" + ports[calls[0]++] + "/") : u));
        Printer upload = upload("retried", small, UploadType.NORMAL, UploadWay.SEQUENTIAL);
        bodiless.stop(0);
        assertTrue(out(), out().contains("retried: retry NORMAL_UPLOAD after java.net.ConnectException"));
        assertTrue(out(), out().contains("retried: retry NORMAL_UPLOAD after java.io.IOException: HTTP Status 503"));
        assertTrue(out(), sameOnServer(upload.result, small));

        Printer video = new Printer("cancelled video");
        // The supplier returns true, so the video is cancelled before any chunk: no progress line
        // is printed and the result stays null.
        SOS.doAsyncVideoUpload("v1", "token", large.getPath(), UploadWay.AUTO, video, () -> true);
        video.await();
        assertTrue(out(), out().contains("cancelled video: cancelled"));
        assertFalse(out(), out().contains("cancelled video: progress"));
        assertNull(video.result);
    }
}
