/*
 * Runs Utilities.downloadExtraAssets and AssetsDownloader against a local HTTP server that records
 * every requested path. The manifest nests folders, holds two resolution folders, a file that is
 * already present with the right checksum, and an entry whose name climbs out of the target. The
 * test expects only the chosen resolution's files to be fetched, the manifest to be written last,
 * and a second run with the same timestamp to fetch the manifest alone. It ends by checking that
 * md5 closes the files it reads.
 */
package com.qualetor.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.sun.net.httpserver.HttpServer;
import com.valnelia.zeedressup.Device;
import com.valnelia.zeedressup.Start;

import java.io.File;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AssetsDownloaderTest {

    private static String entry(String name, String content) throws Exception {
        // The digest is printed as 32 lowercase hex digits, padded with leading zeros, and the
        // size is the string's length, which equals its byte count for these ASCII contents.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(content.getBytes())));
        return "{\"file\":\"" + name + "\",\"md5\":\"" + md5 + "\",\"size\":" + content.length() + "}";
    }

    @Test
    public void listedFilesOfTheResolutionAreFetchedOnceAndTheManifestLast() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildActivity(Start.class).setup();
        // The folder nesting gives paths such as Assets/2x/a.png and Assets/fonts/deep/f.ttf,
        // relative to the manifest's folder L1.
        String manifest = "{\"timestamp\":7,\"files\":[{\"folder\":\"Assets\",\"files\":["
                + "{\"folder\":\"2x\",\"files\":[" + entry("a.png", "two") + "]},"
                + "{\"folder\":\"1x\",\"files\":[" + entry("a.png", "one") + "]},"
                + "{\"folder\":\"fonts\",\"files\":[{\"folder\":\"deep\",\"files\":[" + entry("f.ttf", "font") + "]}]}]},"
                + entry("kept.txt", "kept") + "," + entry("../evil.txt", "evil") + "]}";
        // /evil.txt is where the name ../evil.txt would resolve on the server, so a request for it
        // would show up in fetched.
        Map<String, String> served = Map.of("/L1/manifest.json", manifest, "/L1/Assets/2x/a.png", "two",
                "/L1/Assets/1x/a.png", "one", "/L1/Assets/fonts/deep/f.ttf", "font", "/L1/kept.txt", "kept",
                "/evil.txt", "evil");
        List<String> fetched = new CopyOnWriteArrayList<String>();
        // Port 0 takes any free port; a request for a path not in served finds no body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            fetched.add(exchange.getRequestURI().getPath());
            byte[] body = served.get(exchange.getRequestURI().getPath()).getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/L1/manifest.json";
        File target = new File(Utilities.getDocumentsDirectory(), "extra-assets/L1");
        target.mkdirs();
        // kept.txt is written beforehand with its listed content, so its checksum matches and it
        // is not downloaded again.
        Files.write(new File(target, "kept.txt").toPath(), "kept".getBytes());

        Utilities.downloadExtraAssets(url, "L1", "2x");
        // manifest.json is written after the files, so its presence marks the end of the run.
        Device.waitFor(() -> new File(target, "manifest.json").exists());
        assertEquals(Set.of("/L1/manifest.json", "/L1/Assets/2x/a.png", "/L1/Assets/fonts/deep/f.ttf"),
                new HashSet<String>(fetched));
        // The size check, on top of the set check, shows that no path was requested twice.
        assertEquals(3, fetched.size());
        assertArrayEquals("two".getBytes(), Files.readAllBytes(new File(target, "Assets/2x/a.png").toPath()));
        assertArrayEquals("font".getBytes(), Files.readAllBytes(new File(target, "Assets/fonts/deep/f.ttf").toPath()));
        // Only the 2x folder is used for resolution 2x; no 1x folder is even created.
        assertFalse(new File(target, "Assets/1x").exists());
        // The ../ entry must not be written one level above L1.
        assertFalse(new File(target.getParentFile(), "evil.txt").exists());

        // The same manifest again: its timestamp is the one in place, so nothing else is fetched.
        fetched.clear();
        // Creating an AssetsDownloader is enough to start a run, as downloadExtraAssets did.
        new AssetsDownloader(url, "L1", "2x");
        Device.waitFor(() -> !fetched.isEmpty());
        long end = System.currentTimeMillis() + 500;
        // Waits another half second so that any late request is recorded before the server stops.
        Device.waitFor(() -> System.currentTimeMillis() > end);
        server.stop(0);
        assertEquals(List.of("/L1/manifest.json"), fetched);

        // Checking files leaves no file open.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 50; i++) {
            AssetsDownloader.md5(new File(target, "kept.txt"));
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 25);
    }
}
