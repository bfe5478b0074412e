/*
 * Checks the on-disk format of the live-record log and the level filter of FileLogger.
 * RecordLoggerManager writes one timestamp-named file under ali_live. FileLogger keeps debug lines
 * always and keeps other levels only while the static sDebug flag is on.
 */
package com.duanqu.qupai.logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RecordLoggerManagerTest {

    @Test
    public void eachLogLineIsTheTimeStampThenTheMessage() throws Exception {
        File dir = new File(FileUtil.getSDCardPath(), "ali_live");
        RecordLoggerManager.createLoggerFile();
        RecordLoggerManager.log("push started");
        RecordLoggerManager.log("bitrate 600000");
        RecordLoggerManager.closeLoggerFile();

        // File names follow year_month_day_hour_minute_second_logger.txt, and exactly one file
        // must match.
        File[] files = dir.listFiles((d, n) -> n.matches("\\d{4}_\\d\\d_\\d\\d_\\d\\d_\\d\\d_\\d\\d_logger\\.txt"));
        assertEquals(1, files.length);
        List<String> lines = Files.readAllLines(files[0].toPath(), StandardCharsets.UTF_8);
        assertEquals(2, lines.size());
        // Each line opens with a bracketed date and time plus three digits after a plus sign,
        // followed by six spaces and then the message.
        String stamp = "\\[ \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d: \\+\\d{3} \\]";
        assertTrue(lines.get(0), lines.get(0).matches(stamp + " {6}push started"));
        assertTrue(lines.get(1), lines.get(1).matches(stamp + " {6}bitrate 600000"));
    }

    @Test
    public void fileLoggerWritesOnlyDebugUnlessDebugIsOn() throws Exception {
        File f = new File(FileUtil.getSDCardPath(), "logs/f.txt");
        FileLogger log = new FileLogger(f.getPath());
        log.start();
        log.d("debug");
        log.i("info");
        FileLogger.sDebug = true;
        try {
            log.w("warn");
        } finally {
            // sDebug is static, so it is restored even if the write fails.
            FileLogger.sDebug = false;
        }
        log.stop();
        // info is missing because it was logged while sDebug was off.
        assertEquals(java.util.Arrays.asList("debug", "warn"), Files.readAllLines(f.toPath(), StandardCharsets.UTF_8));
    }
}
