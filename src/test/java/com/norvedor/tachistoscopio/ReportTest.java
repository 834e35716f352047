/*
 * Exercises the report screen with native graphics, so the GraphView really measures and draws.
 * Setup saves three results: 40 days ago, ten days ago at 15:30, and one hour ago, scoring 50, 70
 * and 90 with exposures 400, 600 and 800. The tests follow the plotted series as switches, period
 * buttons and spinners change. They tap a drawn point to open its details, export the chart as a
 * JPEG, and reopen the report to see stored choices restored.
 */
package com.norvedor.tachistoscopio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.Viewport;
import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.Series;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportTest {

    private static final long DAY = 86400000L;
    private final Context context = RuntimeEnvironment.getApplication();
    private Activity intro;
    private Activity report;

    @Before
    public void saveThreeResults() {
        intro = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Timestamps are relative to the current time, so the period filters keep selecting the
        // same results whenever the tests run.
        long now = System.currentTimeMillis();
        RecordDbAdapter records = new RecordDbAdapter(context).open();
        records.createContact(now - 40 * DAY, "Parole comuni", 50, 400, 400, 5, 5, true, false, true, false);
        // The middle result is pinned to 15:30 so the time shown in the details dialog can be
        // matched exactly.
        Calendar afternoon = Calendar.getInstance();
        afternoon.add(Calendar.DAY_OF_MONTH, -10);
        afternoon.set(Calendar.HOUR_OF_DAY, 15);
        afternoon.set(Calendar.MINUTE, 30);
        records.createContact(afternoon.getTimeInMillis(), "Animali", 70, 600, 400, 5, 5, true, false, true, false);
        records.createContact(now - 3600000L, "Parole comuni", 90, 800, 400, 5, 5, true, false, true, false);
        records.close();
    }

    /**
     * Builds Report from the intent the intro's menu starts. Calling this again builds a new
     * Report instance, which the reopening test relies on.
     */
    private void openReport() {
        shadowOf(intro).clickMenuItem(R.id.action_report);
        report = Robolectric.buildActivity(Report.class, shadowOf(intro).getNextStartedActivity()).setup().get();
    }

    /**
     * Idles the main looper before returning, so work posted by the last change has run before the
     * graph is read.
     */
    private GraphView graph() {
        shadowOf(Looper.getMainLooper()).idle();
        return report.findViewById(R.id.graph);
    }

    /**
     * Collects y values over x from -1 to 1000, which covers every plotted point. Points sit at
     * index positions, as the tap on x 1 for the middle result shows.
     */
    private static double[] ys(Series<?> series) {
        List<Double> values = new ArrayList<>();
        for (Iterator<? extends DataPointInterface> it = series.getValues(-1, 1000); it.hasNext(); ) {
            values.add(it.next().getY());
        }
        double[] ys = new double[values.size()];
        for (int i = 0; i < ys.length; i++) ys[i] = values.get(i);
        return ys;
    }

    private void click(int id) {
        report.findViewById(id).performClick();
    }

    private Switch toggle(int id) {
        return report.findViewById(id);
    }

    @Test
    public void reportPlotsFiltersShowsDetailsAndExports() throws Exception {
        openReport();
        assertTrue(toggle(R.id.togglerisposte).isChecked());
        assertFalse(toggle(R.id.toggletempi).isChecked());
        // By default only the correct-answer series is plotted, and the second scale is empty.
        assertEquals(1, graph().getSeries().size());
        assertArrayEquals(new double[]{50, 70, 90}, ys(graph().getSeries().get(0)), 0);
        assertTrue(graph().getSecondScale().getSeries().isEmpty());

        toggle(R.id.toggletempi).setChecked(true);
        // Turning the time switch on plots the exposure times on the second scale.
        assertArrayEquals(new double[]{400, 600, 800}, ys(graph().getSecondScale().getSeries().get(0)), 0);

        // A tap on the middle point opens its details
        GraphView graph = graph();
        // One draw onto a bitmap makes the graph compute the content area and viewport bounds used
        // below.
        graph.draw(new Canvas(Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888)));
        Viewport viewport = graph.getViewport();
        // Converts the point (1, 70) to screen pixels. x maps linearly from the viewport's x range
        // across the content width, and y from its y range upward from the content's bottom edge.
        float x = graph.getGraphContentLeft() + 1 + (float) (graph.getGraphContentWidth() * (1 - viewport.getMinX(false)) / (viewport.getMaxX(false) - viewport.getMinX(false)));
        float y = graph.getGraphContentTop() + graph.getGraphContentHeight() - (float) (graph.getGraphContentHeight() * (70 - viewport.getMinY(false)) / (viewport.getMaxY(false) - viewport.getMinY(false)));
        long time = SystemClock.uptimeMillis();
        // A down and an up at the same spot count as a tap on that point, which opens its details
        // dialog.
        graph.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        graph.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Animali", ((TextView) dialog.findViewById(R.id.pre_lista)).getText().toString());
        // The date ends with the 15:30 set in setup. Size 5 shows as medie, and random true shows
        // as yes.
        assertTrue(((TextView) dialog.findViewById(R.id.pre_data)).getText().toString().endsWith(" 15:30"));
        assertEquals("70%", ((TextView) dialog.findViewById(R.id.pre_corrette)).getText().toString());
        assertEquals("600" + context.getString(R.string.ms), ((TextView) dialog.findViewById(R.id.pre_tempo)).getText().toString());
        assertEquals(context.getString(R.string.medie), ((TextView) dialog.findViewById(R.id.pre_dimensione)).getText().toString());
        assertEquals(context.getString(R.string.yes), ((TextView) dialog.findViewById(R.id.pre_random)).getText().toString());
        dialog.dismiss();

        // ultimomese keeps the two results from the last month and shows its button in bold.
        click(R.id.ultimomese);
        assertArrayEquals(new double[]{70, 90}, ys(graph().getSeries().get(0)), 0);
        assertEquals(Typeface.BOLD, ((TextView) report.findViewById(R.id.ultimomese)).getTypeface().getStyle());
        ((Spinner) report.findViewById(R.id.sp_liste)).setSelection(1);
        assertArrayEquals(new double[]{90}, ys(graph().getSeries().get(0)), 0);
        ((Spinner) report.findViewById(R.id.sp_liste)).setSelection(0);
        ((Spinner) report.findViewById(R.id.sp_tempo)).setSelection(2);
        assertArrayEquals(new double[]{70}, ys(graph().getSeries().get(0)), 0);

        // The options panel collapses and expands
        click(R.id.exp_button);
        assertEquals(0f, ((LinearLayout.LayoutParams) report.findViewById(R.id.options_expanded).getLayoutParams()).weight, 0);
        click(R.id.col_button);
        assertEquals(3f, ((LinearLayout.LayoutParams) report.findViewById(R.id.options_expanded).getLayoutParams()).weight, 0);

        // With storage mounted, export writes exactly one file matching the name pattern below
        // into the read folder and passes its path to the media scanner.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(shadowOf(report).clickMenuItem(R.id.action_export));
        assertEquals(context.getString(R.string.salvataggio), ShadowToast.getTextOfLatestToast());
        File[] saved = new File(Environment.getExternalStorageDirectory(), "read").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("Read-\\d\\d-\\d\\d-\\d{4}-\\d\\d-\\d\\d\\.jpg"));
        assertEquals(Set.of(saved[0].getAbsolutePath()), ShadowMediaScannerConnection.getSavedPaths());
        try (FileInputStream in = new FileInputStream(saved[0])) {
            // 0xFF followed by 0xD8 is the JPEG start-of-image marker, so the chart was written as
            // JPEG.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }

    @Test
    public void keepsOneSeriesOnAndShowsStoredChoicesOnReopening() {
        openReport();
        click(R.id.oggi);
        // Turning the correct-answer switch off turns the time switch on, so one series stays
        // plotted. With oggi, only the result from an hour ago is shown.
        toggle(R.id.togglerisposte).setChecked(false);
        assertTrue(toggle(R.id.toggletempi).isChecked());
        assertArrayEquals(new double[]{800}, ys(graph().getSeries().get(0)), 0);

        // A new Report restores the switches and period saved by the previous one: oggi is bold,
        // tutto is dark grey, and the same single series is shown.
        openReport();
        assertFalse(toggle(R.id.togglerisposte).isChecked());
        assertTrue(toggle(R.id.toggletempi).isChecked());
        assertEquals(Typeface.BOLD, ((TextView) report.findViewById(R.id.oggi)).getTypeface().getStyle());
        assertEquals(context.getColor(R.color.darkgrey), ((TextView) report.findViewById(R.id.tutto)).getCurrentTextColor());
        assertArrayEquals(new double[]{800}, ys(graph().getSeries().get(0)), 0);
    }

    @Test
    public void exportWithoutExternalStorageOnlyToasts() {
        openReport();
        // With storage removed, export only shows the noext toast and creates no read folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        shadowOf(report).clickMenuItem(R.id.action_export);
        assertEquals(context.getString(R.string.noext), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "read").exists());
    }
}
