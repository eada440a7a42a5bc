// A short example of the upload library com.peldatia.core.sos (a host program beside the library,
// not part of it): under Robolectric it initialises the library with an environment whose servers
// are this machine's loopback address and whose port is the local server program's, then uploads
// files it makes: a small one (normal), a large one (chunked, parallel), a list, a cancelled upload
// resumed from its cached metadata, a video (session, chunks, status polling to DONE) and a video
// that the server refuses, whose error log the library dispatches. It first shows that an upload
// without a user id fails its pre-check. Given file paths as arguments, it uploads those instead.
package com.garririx.host;

import com.garririx.server.LocalServer;
import com.peldatia.core.sos.library.common.FileType;
import com.peldatia.core.sos.library.common.RequestType;
import com.peldatia.core.sos.library.common.UploadType;
import com.peldatia.core.sos.library.common.UploadWay;
import com.peldatia.core.sos.library.core.SOS;
import com.peldatia.core.sos.library.export.FileListUploadListener;
import com.peldatia.core.sos.library.export.FileUploadListener;
import com.peldatia.core.sos.library.model.Environment;
import com.peldatia.core.sos.library.model.FileDataTransferInfo;
import com.peldatia.core.sos.library.model.Result;
import com.peldatia.core.sos.library.model.request.MetaData;
import com.peldatia.core.sos.library.task.PerceivableFutureTask;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class UploadExample {
    public static final String HOST = InetAddress.getLoopbackAddress().getHostAddress();
    public static final int UNIT = 256 * 1024;

    /** Starts the local server and initialises the library against it, with 256 KB chunks. */
    public static void initialize(File cacheDir) throws Exception {
        LocalServer.start();
        System.setProperty(RequestType.PORT_PROPERTY, String.valueOf(LocalServer.PORT));
        SOS.initialize(RuntimeEnvironment.getApplication(), new Environment("LOCAL", "ZZ", HOST, HOST, HOST), cacheDir,
                "GAME", "1.0", UNIT, UNIT, 2, 2, 3, 16 * 1024);
    }

    /** A file of random bytes. */
    public static File makeFile(File dir, String name, int size) throws Exception {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        File file = new File(dir, name);
        Files.write(file.toPath(), data);
        return file;
    }

    /** What the server holds at the path. */
    public static byte[] fetch(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http", HOST, LocalServer.PORT, path).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    public static boolean sameOnServer(Result result, File file) throws Exception {
        return Arrays.equals(fetch(result.getUrl()), Files.readAllBytes(file.toPath()));
    }

    /** Prints the callbacks of one upload under a label and lets the caller wait for its end. */
    public static class Printer extends FileUploadListener {
        final String label;
        final CountDownLatch ended = new CountDownLatch(1);
        public volatile Result result;
        public volatile List<PerceivableFutureTask> tasks;
        volatile long total;
        int quarter;

        public Printer(String label) {
            this.label = label;
        }

        void print(String text) {
            System.out.println(label + ": " + text);
        }

        public Printer await() throws InterruptedException {
            if (!ended.await(60, TimeUnit.SECONDS)) print("no end within 60 s");
            return this;
        }

        @Override public void onPreCheckError(Exception e) { print("pre-check error: " + e.getMessage()); ended.countDown(); }
        @Override public void onCreationFailure(Exception e) { print("creation failure: " + e); ended.countDown(); }
        @Override public void onPreparationSuccess(UploadType type, UploadWay way, String id) { print("prepared " + type + " " + way); }
        @Override public void onCreation(List<PerceivableFutureTask> list) { tasks = list; print(list.size() + " request(s)"); }
        @Override public void onFileDataUploadPreparation(long size) { total = size; }
        @Override public void onRequestRetry(RequestType type, int count, long millis, Exception e) { print("retry " + type + " after " + e); }

        @Override public synchronized void onFileDataUploadProgress(long uploaded, int unitIndex, int unitCount) {
            for (; quarter < 4 && uploaded * 4 >= total * (quarter + 1); quarter++) {
                print("progress " + (quarter + 1) * 25 + "% (" + uploaded + " of " + total + " bytes)");
            }
        }

        @Override public void onFileUploadSuccess(Result result, FileDataTransferInfo info) {
            this.result = result;
            print("success " + result);
            ended.countDown();
        }

        @Override public void onFileUploadFailure(Exception e) { print("failure " + e); ended.countDown(); }
        @Override public void onFileUploadCancel() { print("cancelled"); ended.countDown(); }
    }

    /** Lets the caller wait for the end of a list upload and keeps its results. */
    public static class ListPrinter extends FileListUploadListener {
        final CountDownLatch ended = new CountDownLatch(1);
        public volatile Map<Integer, Result> results;

        public ListPrinter await() throws InterruptedException {
            ended.await(60, TimeUnit.SECONDS);
            return this;
        }

        @Override public void onPreCheckError(Exception e) { System.out.println("list: pre-check error: " + e.getMessage()); ended.countDown(); }
        @Override public void onFileUploadSuccess(int index, Result result, FileDataTransferInfo info) { System.out.println("list: file " + index + " success " + result); }
        @Override public void onFileUploadFailure(int index, Exception e) { System.out.println("list: file " + index + " failure " + e); }

        @Override public void onFileListUploadComplete(Map<Integer, Result> resultMap, Map<Integer, FileDataTransferInfo> infoMap) {
            results = resultMap;
            System.out.println("list: complete, " + resultMap.size() + " file(s) uploaded");
            ended.countDown();
        }
    }

    public static void run(File dir, String... paths) throws Exception {
        initialize(new File(dir, "cache"));
        File small = makeFile(dir, "small.bin", 100 * 1024);
        File large = makeFile(dir, "large.bin", 6 * UNIT - 1000);

        Printer noUser = new Printer("no user id");
        SOS.doAsyncFileUpload(small.getPath(), FileType.FILE, UploadType.AUTO, UploadWay.AUTO, noUser);
        noUser.await();
        SOS.setServiceUserId("player-1");

        for (File file : paths.length > 0 ? Arrays.stream(paths).map(File::new).toArray(File[]::new) : new File[] {small, large}) {
            Printer upload = new Printer(file.getName());
            SOS.doAsyncFileUpload(file.getPath(), FileType.FILE, UploadType.AUTO, UploadWay.AUTO, upload);
            upload.await().print("server holds identical bytes: " + sameOnServer(upload.result, file));
        }
        if (paths.length > 0) {
            SOS.destory();
            return;
        }

        List<File> files = List.of(makeFile(dir, "a.bin", 1000), makeFile(dir, "b.bin", 2 * UNIT), small);
        ListPrinter list = new ListPrinter();
        SOS.doAsyncFileListUpload(files.stream().map(File::getPath).toList(), FileType.FILE, UploadType.AUTO, UploadWay.AUTO, list);
        for (Map.Entry<Integer, Result> r : list.await().results.entrySet()) {
            System.out.println("list: file " + r.getKey() + " identical on the server: " + sameOnServer(r.getValue(), files.get(r.getKey())));
        }

        Printer cancel = new Printer("cancel") {
            @Override public synchronized void onFileDataUploadProgress(long uploaded, int unitIndex, int unitCount) {
                super.onFileDataUploadProgress(uploaded, unitIndex, unitCount);
                if (uploaded * 2 >= total && tasks != null) SOS.cancelUploadRequests(tasks);
            }
        };
        SOS.doAsyncFileUpload(large.getPath(), FileType.FILE, UploadType.CHUNK, UploadWay.SEQUENTIAL, cancel);
        cancel.await();
        MetaData cached = SOS.getCachedUserMetaDataList().get(0);
        int done = 0;
        for (int i = 0; i < cached.getUnitCount(); i++) done += cached.getUnitUploadInfo().get(i);
        System.out.println("cached: " + cached.getFile().getName() + ", " + done + " of " + cached.getUnitCount() + " units uploaded");
        Printer resume = new Printer("resume");
        SOS.doAsyncFileUpload(cached, resume);
        resume.await().print("server holds identical bytes: " + sameOnServer(resume.result, large));

        Printer video = new Printer("video");
        SOS.doAsyncVideoUpload("v1", "video-token", large.getPath(), UploadWay.AUTO, video, () -> false);
        video.await().print("server holds identical bytes: " + sameOnServer(video.result, large));

        Printer refused = new Printer("video without a token");
        SOS.doAsyncVideoUpload("v2", "", small.getPath(), UploadWay.AUTO, refused, () -> false);
        refused.await();
        String logs = "";
        for (int i = 0; i < 50 && !logs.contains("VIDEO_SESSION"); i++) {
            Thread.sleep(100);
            logs = new String(fetch("/sos/logs"), StandardCharsets.UTF_8);
        }
        System.out.println("error logs on the server: " + logs);
        SOS.destory();
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        @Test
        public void run() throws Exception {
            String files = System.getProperty("upload.files", "");
            UploadExample.run(Files.createTempDirectory("upload-example").toFile(), files.isEmpty() ? new String[0] : files.split(File.pathSeparator));
        }
    }

    public static void main(String[] args) {
        // the test runs in Robolectric's class loader: the arguments reach it as a system property
        System.setProperty("upload.files", String.join(File.pathSeparator, args));
        System.exit(JUnitCore.runClasses(Session.class).wasSuccessful() ? 0 : 1);
    }
}
