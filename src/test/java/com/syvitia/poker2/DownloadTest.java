/*
 * Drives the native file loader through message 113, reading its progress reports (111) and its
 * final response (114). download sends a request, waits for the matching 114 reply, and joins the
 * new 111 reports into a space-separated list of loading states. It keeps the last report for the
 * size checks. One test fetches a 20000-byte random body; the other expects failure for a 404, a
 * reply with no length, and a target whose parent is a plain file.
 */
package com.syvitia.poker2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvitia.engine.platform.network.MsgPB.Network;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

public class DownloadTest extends AppTestBase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Network.MsgLocFileLoader last;

	@Test
	public void downloadsFile() throws Exception {
		// The seed of 1 gives the same bytes on every run.
		final byte[] body = new byte[20000];
		new Random(1).nextBytes(body);
		String url = startServer(exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		// The folders a/b don't exist yet; the success check shows the loader creating them.
		File file = new File(tmp.getRoot(), "a/b/f.bin");
		String states = download(url + "/f.bin", file);
		assertTrue(states, states.matches("LOADING_START( LOADING_PROGRESS)+ LOADING_SUCCESS"));
		assertEquals(body.length, last.getDownloadSize());
		assertEquals(body.length, last.getTotalSize());
		assertArrayEquals(body, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void failsOnHttpErrorNoLengthAndUnwritableDir() throws Exception {
		String url = startServer(exchange -> {
			String path = exchange.getRequestURI().getPath();
			// length 0 sends the body chunked, with no length
			exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, path.equals("/chunked") ? 0 : 1);
			exchange.getResponseBody().write(1);
			exchange.close();
		});
		// A regular file used as a parent directory, so the third target can't be created.
		File blocker = tmp.newFile("blocker");
		assertEquals("LOADING_START LOADING_FAILED", download(url + "/missing", new File(tmp.getRoot(), "f1")));
		assertEquals("LOADING_START LOADING_FAILED", download(url + "/chunked", new File(tmp.getRoot(), "f2")));
		assertEquals("LOADING_START LOADING_FAILED", download(url + "/f3", new File(blocker, "f3")));
	}

	/** Asks for the download as the engine does; gives the states 111 reported until 114. */
	private String download(String url, File file) throws Exception {
		// Request ids count up from the 114 replies seen so far: the first call uses 1, the next
		// 2, so waitFor(114, request) picks this call's reply. seen marks where this call's 111
		// reports begin.
		int request = answers(114).size() + 1;
		int seen = answers(111).size();
		deliver(113, Network.MsgLocNativeFileLoaderRequest.newBuilder().setRequestId(request).setLoaderId(5)
				.setLocalFileRelativePath(file.getName()).setUrl(url).setLocalFileFullPath(file.getPath()).build());
		assertEquals(request, Network.MsgLocNativeFileLoaderResponse.parseFrom(waitFor(114, request)).getRequestId());
		List<byte[]> reports = answers(111);
		String states = "";
		for (byte[] report : reports.subList(seen, reports.size())) {
			last = Network.MsgLocFileLoader.parseFrom(report);
			assertEquals(5, last.getLoaderId());
			// For example, reports START, PROGRESS and SUCCESS become "LOADING_START
			// LOADING_PROGRESS LOADING_SUCCESS".
			states += (states.isEmpty() ? "" : " ") + last.getLoadingState();
		}
		return states;
	}
}
