/*
 * Checks that Reader and BTReader switch the logging service on and off through the context they
 * are given. app() wraps the Robolectric application so that the name "bblogger_service" yields
 * whatever the logs field holds at that moment, which lets a test swap in null after the reader
 * exists.
 */
package co.kr.veldazo.sled;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;

import com.bluebird.logger.LoggerManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SD_StartLogTrace / SD_StopLogTrace reach the handheld's log service, which the app hands out as "bblogger_service". */
@RunWith(RobolectricTestRunner.class)
public class LogTraceTest {
    LoggerManager logs = new LoggerManager();
    Reader r;
    BTReader b;

    @After
    public void end() {
        if (r != null) r.SD_Close();
        if (b != null) b.SD_Close();
    }

    Context app() {
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override public Object getSystemService(String name) {
                // The field is read on each lookup rather than captured, so assigning logs later
                // changes what the next lookup returns.
                return "bblogger_service".equals(name) ? logs : super.getSystemService(name);
            } };
    }

    @Test
    public void logTraceReader() {
        r = Reader.getReader(app(), new Handler(Looper.getMainLooper()));
        assertTrue(r.SD_StartLogTrace());
        assertTrue(logs.isLoggerStarted());
        // The start call asks for exactly one logger type, 1.
        assertArrayEquals(new int[]{1}, logs.getLoggerTypes());
        assertTrue(r.SD_StopLogTrace());
        assertFalse(logs.isLoggerStarted());
    }

    @Test
    public void logTraceBTReader() {
        b = BTReader.getReader(app(), new Handler(Looper.getMainLooper()));
        assertTrue(b.SD_StartLogTrace());
        assertTrue(logs.isLoggerStarted());
        assertArrayEquals(new int[]{1}, logs.getLoggerTypes());
        assertTrue(b.SD_StopLogTrace());
        assertFalse(logs.isLoggerStarted());
    }

    /** Reader: a started logger is not started again, a stopped one is not stopped again; no service gives false. */
    @Test
    public void logTraceStatesAndNoService() {
        r = Reader.getReader(app(), new Handler(Looper.getMainLooper()));
        logs.startLogger(new int[]{7});
        // The logger already runs with type 7: the call still reports true, and the unchanged
        // types show it was not started again.
        assertTrue(r.SD_StartLogTrace());
        assertArrayEquals(new int[]{7}, logs.getLoggerTypes());
        logs.stopLogger();
        assertFalse(r.SD_StopLogTrace());
        // From here every lookup of the service yields null, for this reader and for the BTReader
        // made below.
        logs = null;
        assertFalse(r.SD_StartLogTrace());
        assertFalse(r.SD_StopLogTrace());
        b = BTReader.getReader(app(), new Handler(Looper.getMainLooper()));
        assertFalse(b.SD_StartLogTrace());
        assertFalse(b.SD_StopLogTrace());
    }
}
