/*
 * Restart alert files: written on a restart request, loaded per server, deleted once handled.
 */
package com.garlatec.alert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garlatec.boot.BootLog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RestartAlertManagerTest {

    @TempDir
    Path dir;

    @Test
    void requestRestartWritesAlertThatIsLoadedAndDeleted() throws Exception {
        // The temporary folder serves as the root, and alerts are expected under its tmp/bt_alerts
        // folder.
        final RestartAlertManager manager = new RestartAlertManager(BootLog.LOGGER, ServerType.LOG_SERVER, dir.toString());
        // A new manager has had no restart yet, so its window counts as expired.
        assertTrue(manager.isRestartWindowExpired());
        // Codes 42 and 200 write no alert file, not even the folder, but they still close the
        // restart window.
        manager.requestRestart(42, "Log Server");
        manager.requestRestart(200, "Log Server");
        assertFalse(Files.exists(dir.resolve("tmp/bt_alerts")));
        assertFalse(manager.isRestartWindowExpired());

        // Code 3 is the OOM code, and it is the first request here that writes a file.
        manager.requestRestart(3, "Log Server");
        // A file with the mgt prefix stands for another server's alert, and loading skips it, so
        // exactly one alert is found.
        Files.writeString(dir.resolve("tmp/bt_alerts/mgt_20260101_000000_OOM.alt"), "other server");
        final List<PendingAlert> alerts = manager.loadPendingAlerts().collect(Collectors.toList());
        assertEquals(1, alerts.size());
        final PendingAlert alert = alerts.get(0);
        assertTrue(alert.getFile().getFileName().toString().matches("log_\\d{8}_\\d{6}_OOM\\.alt"));
        assertEquals(ServerType.LOG_SERVER, alert.getServerType());
        // The count is 1 because this is the first OOM restart recorded.
        assertEquals(AlertType.OOM.toAlertMessage("Automatic restart on resource failure has been done for component [ ",
                "Log Server", RestartAlertManager.localHostName(BootLog.LOGGER), 1), alert.getContent());

        manager.deletePendingAlert(alert);
        assertEquals(0, manager.loadPendingAlerts().count());
    }

    @Test
    void alertMessageCountsOccurrences() {
        // The expected text shows the layout: prefix, component, " on host ", host, " ]: ", the
        // alert message, then "( n times )".
        assertEquals("T c on host h ]: " + AlertType.OOM_RISK.getMessage() + "( 3 times )", AlertType.OOM_RISK.toAlertMessage("T ", "c", "h", 3));
    }
}
