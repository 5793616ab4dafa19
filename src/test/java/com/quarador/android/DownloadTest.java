/*
 * Drives LDownloadFileProgressView and the LDownloadFileProgressManager queue against a JDK
 * HttpServer on loopback that serves two generated files. The server records each request's path
 * and Range header. A whole-file reply waits on the rest semaphore before it closes, and for big
 * only half has been sent by then, so a test can pause, cancel or delete a download midway and
 * then let the reply go on. The tests check the view's texts, the bytes on disk, the progress row
 * saved through LDBHelper and whether a restart asks for a range. Teardown releases the semaphore
 * before shutting the manager and host down.
 */
package com.quarador.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.quarador.oa.phone.plugins.home.HomeMenu.await;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quarador.android.database.LDBHelper;
import com.quarador.android.database.table.LDownloadFileProgressViewTable;
import com.quarador.android.widget.LDownloadFileProgressView;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/** Downloads with progress: LDownloadFileProgressView queued by LDownloadFileProgressManager, from a file host on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloadTest
{
	private HttpServer host;
	private String base;
	/** Requests as "path range" in arrival order. */
	private final List<String> requests = new ArrayList<String>();
	/** A whole-file reply of /big sends half, then waits for this. */
	private final Semaphore rest = new Semaphore(0);
	/**
	 * 200 KB and 5 KB of patterned bytes, so a byte-for-byte compare catches a resumed range
	 * written at the wrong offset.
	 */
	private final byte[] big = bytes(200 * 1024, 7);
	private final byte[] small = bytes(5 * 1024, 3);
	private Activity activity;
	private File dir;
	private final List<String> finished = new ArrayList<String>();

	/**
	 * Each byte is i*seed + i/251, cut to 8 bits. The i/251 term breaks the 256-byte period: with
	 * seed 7, byte 0 is 0, but byte 256 is (1792+1) mod 256 = 1.
	 */
	private static byte[] bytes(int n, int seed)
	{
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++)
			b[i] = (byte) (i * seed + i / 251);
		return b;
	}

	@Before
	public void setUp() throws Exception
	{
		host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		host.createContext("/", this::serve);
		// A cached pool lets one handler block on rest while another serves a second request, such
		// as the small file or a range.
		host.setExecutor(Executors.newCachedThreadPool());
		host.start();
		base = "http://127.0.0.1:" + host.getAddress().getPort() + "/";
		Global.getInstance().setServerUrl(base);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		dir = new File(activity.getCacheDir(), "downloads");
	}

	@After
	public void tearDown()
	{
		// Frees any handler still blocked in tryAcquire before the manager and the host are shut
		// down.
		rest.release(100);
		LDownloadFileProgressManager.getInstance().OnDestroy();
		Global.getInstance().onDistory();
		host.stop(0);
	}

	private void serve(HttpExchange ex) throws java.io.IOException
	{
		String path = ex.getRequestURI().getPath().substring(1);
		String range = ex.getRequestHeaders().getFirst("Range");
		synchronized (requests)
		{
			requests.add(path + " " + range);
		}
		// Any path other than big gets the small file.
		byte[] file = "big".equals(path) ? big : small;
		OutputStream out = ex.getResponseBody();
		if (range != null)
		{
			// Drops the leading "bytes=" and the trailing dash to get the start offset. For
			// example, bytes=102400- gives 102400, answered with a 206 and the remaining 102400
			// bytes of big.
			int from = Integer.parseInt(range.substring(6, range.length() - 1));
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
			ex.sendResponseHeaders(206, file.length - from);
			out.write(file, from, file.length - from);
		}
		else
		{
			ex.sendResponseHeaders(200, file.length);
			// Only big is split; small is written whole, but its handler still waits on rest
			// before closing.
			int half = "big".equals(path) ? file.length / 2 : file.length;
			out.write(file, 0, half);
			out.flush();
			try
			{
				// Waits at most 20 s; if no permit comes, the rest is sent anyway.
				rest.tryAcquire(20, TimeUnit.SECONDS);
			}
			catch (InterruptedException e)
			{
				return;
			}
			out.write(file, half, file.length - half);
		}
		out.close();
	}

	private LDownloadFileProgressView view(String path, String name)
	{
		LDownloadFileProgressView view = new LDownloadFileProgressView(activity);
		view.setUrl(base + path);
		view.setFileDir(dir.getPath());
		view.setFileName(name);
		view.setOnLDownloadFileProgressViewDownloadFinishListener((v, filepath) -> finished.add(filepath));
		view.restProgress();
		return view;
	}

	/** The texts the view shows, in order. */
	private static List<String> texts(ViewGroup group)
	{
		// Collects depth-first in child order, so the list follows layout order and its toString
		// matches the strings asserted below.
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < group.getChildCount(); i++)
		{
			View child = group.getChildAt(i);
			if (child instanceof TextView)
				texts.add(((TextView) child).getText().toString());
			else if (child instanceof ViewGroup)
				texts.addAll(texts((ViewGroup) child));
		}
		return texts;
	}

	private static Button button(LDownloadFileProgressView view)
	{
		// The view's third child is its bottom row, and that row's third child is the start/pause
		// button; the tests reach the delete control as the row's fourth child.
		ViewGroup bottom = (ViewGroup) view.getChildAt(2);
		return (Button) bottom.getChildAt(2);
	}

	private LDownloadFileProgressViewTable saved(String path)
	{
		try
		{
			// Scans every saved row and returns the first one whose file path matches, or null.
			for (LDownloadFileProgressViewTable row : LDBHelper.query(activity, LDownloadFileProgressViewTable.class,
					LDBHelper.getQueryBuilder(activity, LDownloadFileProgressViewTable.class).prepare()))
				if (row.getFilepath().equals(path))
					return row;
			return null;
		}
		catch (java.sql.SQLException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private int savedProgress(String path)
	{
		LDownloadFileProgressViewTable row = saved(path);
		// -1 stands for no saved row, so it can't be mistaken for a real progress of 0..100.
		return row == null ? -1 : row.getProgress();
	}

	@Test
	public void aQueuedDownloadWaitsForTheRunningOneWhichResumesAfterStop() throws Exception
	{
		LDownloadFileProgressView first = view("big", "a.bin");
		LDownloadFileProgressView second = view("small", "b.bin");
		File a = new File(dir, "a.bin");

		first.start();
		second.start();
		// Only one download runs at a time, so the second waits while the first is held midway.
		assertTrue(texts(second).contains("等待中"));
		await("the first download half done", () -> a.length() >= big.length / 2 && texts(first).contains("下载中"));
		// The small file hasn't been requested yet, and the first request had no Range header.
		assertEquals(Arrays.asList("big null"), requests);

		button(first).performClick();
		assertTrue(texts(first).contains("已暂停"));
		// Pausing the first lets the queued small download start. Its handler also waits on rest,
		// so this permit, or at worst the 20 s timeout, lets its reply close.
		rest.release();
		await("one download finished", () -> finished.size() == 1);
		assertEquals(new File(dir, "b.bin").getPath(), finished.get(0));
		assertArrayEquals(small, Files.readAllBytes(new File(dir, "b.bin").toPath()));
		assertTrue(texts(first).contains("已暂停"));
		assertTrue(a.length() < big.length);
		// The paused download kept a saved progress strictly between 0 and 100.
		int stoppedAt = savedProgress(a.getPath());
		assertTrue(stoppedAt > 0 && stoppedAt < 100);

		button(first).performClick();
		await("both downloads finished", () -> finished.size() == 2);
		// Resuming asks for a range that starts from what is already on disk, as the third
		// request's Range header shows.
		assertTrue(requests.get(2), requests.get(2).startsWith("big bytes="));
		assertArrayEquals(big, Files.readAllBytes(a.toPath()));
		assertTrue(first.isFinish());
		// The finished view shows its name, state, progress with size and an empty text, then the
		// labels of its two buttons.
		assertEquals("[a.bin, 下载完成, 100%  共200 KB, , 下载, 删除]", texts(first).toString());
		assertEquals(100, savedProgress(a.getPath()));
	}

	@Test
	public void startingTheRunningDownloadAgainKeepsItRunningAndTheNextOneQueued() throws Exception
	{
		LDownloadFileProgressView first = view("big", "e.bin");
		LDownloadFileProgressView second = view("small", "f.bin");
		first.start();
		// A second start on the running view must neither queue it again nor change the second
		// view's waiting state.
		first.start();
		second.start();
		assertTrue(texts(first).contains("下载中"));
		assertTrue(texts(second).contains("等待中"));
	}

	@Test
	public void aQueuedDownloadWhoseViewIsRefreshedStillStartsAfterTheRunningOne() throws Exception
	{
		LDownloadFileProgressView first = view("big", "g.bin");
		LDownloadFileProgressView second = view("small", "h.bin");
		first.start();
		second.start();
		// Refreshing the queued view must not drop it from the queue.
		second.restProgress();
		assertTrue(texts(second).contains("等待中"));

		rest.release();
		await("both downloads finished", () -> finished.size() == 2);
		assertArrayEquals(small, Files.readAllBytes(new File(dir, "h.bin").toPath()));
	}

	@Test
	public void aCancelledDownloadStopsAndRestartsFromWhereItWas() throws Exception
	{
		LDownloadFileProgressView view = view("big", "c.bin");
		File c = new File(dir, "c.bin");
		view.start();
		await("the download half done", () -> c.length() >= big.length / 2);

		LDownloadFileProgressManager.getInstance().cancel(true);
		// The permit after the cancel lets the blocked reply close, so the cancelled task can end
		// and the view can show it as paused.
		rest.release();
		await("the download paused", () -> texts(view).contains("已暂停"));
		assertTrue(c.length() < big.length);
		assertTrue(finished.isEmpty());

		view.start();
		await("one download finished", () -> finished.size() == 1);
		// The restart asks for a range, so the bytes already on disk are reused.
		assertTrue(requests.get(1), requests.get(1).startsWith("big bytes="));
		assertArrayEquals(big, Files.readAllBytes(c.toPath()));
	}

	@Test
	public void aDownloadDeletedWhileRunningStaysNotDownloadedAndStartsAgainFromZero() throws Exception
	{
		LDownloadFileProgressView view = view("big", "d.bin");
		File d = new File(dir, "d.bin");
		view.start();
		await("the download half done", () -> d.length() >= big.length / 2 && texts(view).contains("下载中"));
		// The row id when the download starts; a different id later means the task has saved its
		// row again on ending.
		String started = saved(d.getPath()).getId();

		((ViewGroup) view.getChildAt(2)).getChildAt(3).performClick();
		// the rest of this whole-file reply and of the next
		rest.release(2);
		// the task saves its row again when it ends
		await("the download ended", () -> !started.equals(saved(d.getPath()).getId()));
		assertEquals("[d.bin, 未下载, 0%, , 下载, 删除]", texts(view).toString());
		assertEquals(0, savedProgress(d.getPath()));
		assertFalse(d.exists());

		button(view).performClick();
		await("the download finished", () -> finished.size() == 1);
		// After the delete, the restart sends no Range header, so the file is fetched again from
		// byte 0.
		assertEquals("big null", requests.get(1));
		assertArrayEquals(big, Files.readAllBytes(d.toPath()));
	}
}
