/*
 * Robolectric tests for the server list dialog opened from the country row. They cover row counts,
 * status filtering, choosing a server, closing with back, opening at start in test mode, and
 * pinging every server.
 */
package com.dorsavan.bravevpn;

import static com.dorsavan.bravevpn.TestApp.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.dorsavan.bravevpn.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ServerListTest {
    static Dialog open(MainActivity main) throws Exception {
        main.findViewById(R.id.layout_country).performClick();
        // The dialog counts as open only once it holds the R.id.rv list, so other dialogs that are
        // showing are skipped.
        Dialog list = waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.rv) != null ? ShadowDialog.getLatestDialog() : null);
        assertTrue(list.isShowing());
        return list;
    }

    static RecyclerView rows(Dialog list) throws Exception {
        RecyclerView rv = list.findViewById(R.id.rv);
        // Waits until every adapter item has a laid-out row; until then getChildAt could miss
        // rows.
        waitFor(() -> rv.getChildCount() == rv.getAdapter().getItemCount());
        return rv;
    }

    @Test
    public void filterThenPickSelectsThatServerAndBackCloses() throws Exception {
        MainActivity main = launch(d -> d);
        Dialog list = open(main);
        // The backend document holds four servers.
        assertEquals(4, rows(list).getChildCount());
        ((Spinner) list.findViewById(R.id.status_spinner)).setSelection(1);
        RecyclerView rv = rows(list);
        // Selecting spinner position 1 leaves one server, United States #13.
        assertEquals(1, rv.getChildCount());
        // Clicking a row selects that server, closes the dialog and updates the main screen's
        // country.
        rv.getChildAt(0).performClick();
        assertFalse(list.isShowing());
        assertEquals("United States #13", text(main, R.id.txtCountry));

        list = open(main);
        // A fresh dialog is opened so the back control is tested on its own.
        list.findViewById(R.id.ic_back_tv).performClick();
        assertFalse(list.isShowing());
    }

    @Test
    public void testModeOpensTheListAtStart() throws Exception {
        // Opening at start needs no click; the list is simply the newest dialog.
        launch(d -> d.replace("\"test_mode\": false", "\"test_mode\": true"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pingAllShowsEachPingAndUnreachable() throws Exception {
        MainActivity main = launch(d -> d);
        Dialog list = open(main);
        // Starts pinging every server; the results land in each row's txtPing.
        list.findViewById(R.id.btnPing).performClick();
        idle(1000);
        RecyclerView rv = rows(list);
        // Waits for the fourth row as well, so all four results have arrived.
        waitFor(() -> !text(rv.getChildAt(3), R.id.txtPing).isEmpty());
        // An unanswered ping shows as "-1 ms". Every ping of the second row fails, so its average
        // is -1.
        assertEquals("-1 ms", text(rv.getChildAt(1), R.id.txtPing));
        assertTrue(text(rv.getChildAt(0), R.id.txtPing).matches("\\d+ ms"));
    }
}
