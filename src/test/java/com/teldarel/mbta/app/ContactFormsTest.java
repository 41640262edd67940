/*
 * Robolectric tests that walk the feedback, lost-something and found-something pages from the
 * app's start, fill in their forms, and check what reaches the service desk stub; they also call
 * WebUtils.sendCustomerRequest and MediaUtils directly. startApp and openMenuEntry reach a form by
 * way of the splash screen, the safety screen and the menu. click, fill, pickDate and pickTime
 * drive its views, and each click idles the main looper so posted work runs before the next
 * assertion. MediaStoreProvider stands in for the device's media store by mapping content Uris to
 * file paths kept in a static list, while ServiceDeskStub records each request so the tests can
 * read the fields that were sent.
 */
package com.teldarel.mbta.app;

import static com.teldarel.mbta.app.TestSupport.follow;
import static com.teldarel.mbta.app.TestSupport.idleUntil;
import static com.teldarel.mbta.app.TestSupport.page;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.teldarel.mbta.app.activities.PageManagerActivity;
import com.teldarel.mbta.app.activities.SafetyScreenActivity;
import com.teldarel.mbta.app.activities.SplashScreenActivity;
import com.teldarel.mbta.app.activities.ThankYouActivity;
import com.teldarel.mbta.app.fragment.FeedbackFragment;
import com.teldarel.mbta.app.fragment.FoundMapFragment;
import com.teldarel.mbta.app.fragment.FoundSomethingFragment;
import com.teldarel.mbta.app.fragment.LostSomethingFragment;
import com.teldarel.mbta.app.utils.MediaUtils;
import com.teldarel.mbta.app.utils.WebUtils;
import com.teldarel.mbta.stub.ServiceDeskStub;
import com.teldarel.mbta.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import butterknife.internal.DebouncingOnClickListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** J14 feedback, J15 lost something, J16 found something, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactFormsTest {

    @Before
    public void setUp() {
        TestSupport.stubServer();
        // Clearing the stub's records makes received() count only this test's requests, so checks
        // such as size() == 1 hold.
        ServiceDeskStub.clear();
        // "media" is MediaStore's authority, so the app's media Uris reach MediaStoreProvider;
        // create runs onCreate, which empties the static path list so ids start at 1 in every
        // test.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        // ButterKnife's debounce flag is static; a test that failed mid-click leaves it off.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    @Test
    public void feedbackFormReachesServiceDeskWithPictureAndThanks() throws Exception {
        PageManagerActivity app = startApp();
        // Menu position 4 is the Feedback entry.
        FeedbackFragment form = (FeedbackFragment) openMenuEntry(app, 4);
        View v = form.getView();
        assertEquals("Feedback", text(v, R.id.title_text_view));
        Spinner line = v.findViewById(R.id.spinner_line);
        List<String> lines = items(line);
        assertEquals("Select a line", lines.get(0));
        // Every line after the "Select a line" placeholder must be in alphabetical order.
        List<String> sorted = new ArrayList<>(lines.subList(1, lines.size()));
        Collections.sort(sorted);
        assertEquals(sorted, lines.subList(1, lines.size()));
        assertEquals("Select a station", items(v.findViewById(R.id.spinner_station)).get(0));

        fill(v, R.id.textfield_first_name, "Zoë");
        fill(v, R.id.textfield_last_name, "Lovelace");
        fill(v, R.id.textfield_email, "ada@example.com");
        fill(v, R.id.textfield_feedback_telephone, "5550123");
        fill(v, R.id.text_feedback_comments, "Train was cold");
        line.setSelection(lines.indexOf("Worcester Line"));
        // Months are zero-based as in DatePicker, so 2 is March and the field shows "2024-03-05";
        // the time field always shows zero seconds.
        pickDate(v, 2024, 2, 5);
        pickTime(v, 8, 45);
        assertEquals("2024-03-05", text(v, R.id.textfield_date));
        assertEquals("08:45:00", text(v, R.id.textfield_time));

        // "Add picture" offers the gallery and the installed camera; the camera writes the picture.
        ResolveInfo camera = new ResolveInfo();
        // Registering a camera that answers ACTION_IMAGE_CAPTURE makes the chooser offer it as an
        // initial intent beside the gallery pick.
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        click(v.findViewById(R.id.add_picture_button));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The capture intent names the Uri the camera must write to in EXTRA_OUTPUT; the test
        // plays the camera by writing the JPEG bytes there itself.
        Intent capture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shot = new File(app.getCacheDir(), "shot.jpg");
        byte[] picture = writeJpeg(shot, 640, 480, 0);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            out.write(picture);
        }
        // The camera's result carries no data, so the app has to load the picture from the output
        // Uri it chose.
        shadowOf(app).receiveResult(chooser, Activity.RESULT_OK, null);
        idle();
        assertEquals("Remove picture", text(v, R.id.add_picture_button));
        assertNotNull(((ImageView) v.findViewById(R.id.thumb_view)).getDrawable());

        click(v.findViewById(R.id.button_submit_feedback));
        // The attachment goes to the ecc_queue table after the record, so waiting for it means
        // both requests have been sent.
        idleUntil("picture sent", () -> ServiceDeskStub.received("ecc_queue").size() == 1);
        ThankYouActivity thanks = follow(ThankYouActivity.class);

        ServiceDeskStub.Received record = ServiceDeskStub.received("u_imp_complaint").get(0);
        Map<String, String> f = record.fields;
        assertEquals("api_user", record.user);
        // No station was chosen, so the placeholder "Select a station" is sent as it stands; date
        // and time are joined with a space into u_feedback_datetime.
        assertEquals(Arrays.asList("Zoë", "Lovelace", "ada@example.com", "5550123", "Worcester Line", "Select a station",
                "2024-03-05 08:45:00", "Train was cold", "Complaint"),
                Arrays.asList(f.get("u_first_name"), f.get("u_last_name"), f.get("u_email"), f.get("u_phone"), f.get("u_line"),
                        f.get("u_station"), f.get("u_feedback_datetime"), f.get("u_comments"), f.get("u_type")));
        ServiceDeskStub.Received attachment = ServiceDeskStub.received("ecc_queue").get(0);
        assertEquals("success", attachment.status);
        // The attachment is tied to the record through its source, "u_complaint:" followed by the
        // record's target sys_id, and its payload must equal the bytes the camera wrote.
        assertEquals("u_complaint:" + record.targetSysId, attachment.fields.get("source"));
        assertArrayEquals(picture, attachment.payload());

        assertEquals(app.getString(R.string.pages_thank_you_feedback), text(thanks.getWindow().getDecorView(), R.id.thank_you_message));
        // A tap anywhere on the thank-you screen finishes it.
        click(thanks.findViewById(R.id.thank_you_container));
        assertTrue(thanks.isFinishing());
    }

    @Test
    public void feedbackFormValidationGalleryPictureAndServerError() throws Exception {
        PageManagerActivity app = startApp();
        View v = openMenuEntry(app, 4).getView();

        // An empty form is not sent: the alert lists each missing field, and after it is dismissed
        // no request has reached the stub.
        click(v.findViewById(R.id.button_submit_feedback));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A first name is required.\nA last name is required.\nAn email address is required.\n"
                + "A line or station is required.\nDate is required.Time is required.", shadowOf(dialog).getMessage().toString());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        TestSupport.idleFor(300);
        assertTrue(ServiceDeskStub.received().isEmpty());

        // A picture from the gallery (no camera installed) shows the thumbnail; remove resets it.
        File picked = new File(app.getFilesDir(), "gallery.jpg");
        writeJpeg(picked, 400, 300, 0);
        // With no camera registered the chooser has no initial intents; the picked Uri comes from
        // MediaStoreProvider, which resolves it to the file's path.
        Uri pickedUri = MediaStoreProvider.add(picked.getPath());
        click(v.findViewById(R.id.add_picture_button));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(0, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
        shadowOf(app).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(pickedUri));
        idle();
        ImageView thumb = v.findViewById(R.id.thumb_view);
        assertEquals("Remove picture", text(v, R.id.add_picture_button));
        assertTrue(thumb.getLayoutParams().width > 0);
        // The 400 px wide gallery picture is shown as a 200 px wide bitmap, and the thumbnail view
        // gets a width; removing the picture sets it back to 0.
        assertEquals(200, ((android.graphics.drawable.BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());
        click(v.findViewById(R.id.add_picture_button));
        assertEquals("Add picture", text(v, R.id.add_picture_button));
        assertEquals(0, thumb.getLayoutParams().width);

        // A gallery whose picture has no file path (no cursor here): the alert, no thumbnail.
        click(v.findViewById(R.id.add_picture_button));
        // No provider answers the cloud.gallery authority, so no file path is found and the app
        // shows the local-photos alert in place of a thumbnail.
        shadowOf(app).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://cloud.gallery/images/7")));
        idle();
        AlertDialog noPath = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.upload_local_photos_alert_message), shadowOf(noPath).getMessage().toString());
        click(noPath.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Add picture", text(v, R.id.add_picture_button));

        fill(v, R.id.textfield_first_name, "Alan");
        fill(v, R.id.textfield_last_name, "Turing");
        fill(v, R.id.textfield_email, "alan@example.com");
        ((Spinner) v.findViewById(R.id.spinner_station)).setSelection(3);
        pickDate(v, 2024, 0, 9);
        pickTime(v, 17, 5);

        // A server error shows the error toast and keeps the form.
        StubServer server = TestSupport.stubServer();
        server.route("/servicedesk", exchange -> StubServer.sendJson(exchange, 503, "{}"));
        try {
            click(v.findViewById(R.id.button_submit_feedback));
            idleUntil("error toast", () -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            ServiceDeskStub.install(server);
        }
        // The toast text starts with "Error: [" and carries the status code, and no activity is
        // started, so the filled form stays on screen.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Error: [")
                && ShadowToast.getTextOfLatestToast().contains("503"));
        assertNull(shadowOf(app).peekNextStartedActivity());

        // Sent again: the record only, since the picture was removed.
        click(v.findViewById(R.id.button_submit_feedback));
        follow(ThankYouActivity.class);
        assertEquals(1, ServiceDeskStub.received().size());
        assertEquals("No Comment", ServiceDeskStub.received("u_imp_complaint").get(0).fields.get("u_comments"));
    }

    @Test
    public void lostSomethingAddAnotherThenSubmit() throws Exception {
        PageManagerActivity app = startApp();
        // Menu position 6 is the lost-something entry.
        LostSomethingFragment form = (LostSomethingFragment) openMenuEntry(app, 6);
        View v = form.getView();
        assertEquals("I Lost Something", text(v, R.id.title_text_view));
        Spinner category = v.findViewById(R.id.spinner_category);
        Spinner item = v.findViewById(R.id.spinner_item);
        // There are 14 categories; the item spinner shows only its placeholder until a category is
        // chosen, and category 5 fills it from the cards array.
        assertEquals(14, category.getCount());
        assertEquals(Collections.singletonList("Select an item"), items(item));
        category.setSelection(5);
        idle();
        assertEquals(Arrays.asList(app.getResources().getStringArray(R.array.cards)), items(item));
        item.setSelection(2);
        fill(v, R.id.textfield_first_name, "Grace");
        fill(v, R.id.textfield_last_name, "Hopper");
        fill(v, R.id.textfield_email, "grace@example.com");
        fill(v, R.id.text_lost_colors, "Blue");
        ((Spinner) v.findViewById(R.id.spinner_line)).setSelection(1);
        pickDate(v, 2024, 5, 30);
        pickTime(v, 7, 10);

        // "Add another item" sends this item and then opens a new, blank LostSomethingFragment in
        // place of the thank-you screen.
        click(v.findViewById(R.id.add_another_item_button));
        idleUntil("a blank form", () -> page(app) instanceof LostSomethingFragment && page(app) != form);
        Map<String, String> f = ServiceDeskStub.received("u_imp_alm_lostandfound_request").get(0).fields;
        // The date and time are sent combined and also as separate fields. The brand is empty, and
        // with no comments typed the description becomes "Additional Comments." while u_comments
        // is "Additional Comments".
        assertEquals(Arrays.asList("Cards", "Transit pass", "2024-06-30 07:10:00", "2024-06-30", "07:10:00",
                "Blue", "", "Additional Comments.", "Additional Comments", "Mobile app"),
                Arrays.asList(f.get("u_item_category"), f.get("u_item_subcategory"), f.get("u_lost_datetime"), f.get("u_lost_date"),
                        f.get("u_lost_time"), f.get("u_item_color"), f.get("u_item_brand"), f.get("u_item_description"),
                        f.get("u_comments"), f.get("u_submission_method")));
        assertNull(shadowOf(app).peekNextStartedActivity());

        View blank = page(app).getView();
        assertEquals("", text(blank, R.id.textfield_first_name));
        fill(blank, R.id.textfield_first_name, "Grace");
        fill(blank, R.id.textfield_last_name, "Hopper");
        fill(blank, R.id.textfield_email, "grace@example.com");
        fill(blank, R.id.text_lost_comments, "Black umbrella");
        ((Spinner) blank.findViewById(R.id.spinner_station)).setSelection(2);
        pickDate(blank, 2024, 5, 30);
        pickTime(blank, 7, 20);
        click(blank.findViewById(R.id.submit_button));
        ThankYouActivity thanks = follow(ThankYouActivity.class);
        // Both items are recorded, and the second one's comments text becomes its
        // u_item_description.
        List<ServiceDeskStub.Received> records = ServiceDeskStub.received("u_imp_alm_lostandfound_request");
        assertEquals(2, records.size());
        assertEquals("Black umbrella", records.get(1).fields.get("u_item_description"));
        assertEquals(app.getString(R.string.pages_thank_you_lost), text(thanks.getWindow().getDecorView(), R.id.thank_you_message));
    }

    @Test
    public void foundSomethingStationMapZoomsDragsAndGoesBack() {
        PageManagerActivity app = startApp();
        // Menu position 7 is the found-something entry.
        View v = openMenuEntry(app, 7).getView();
        assertEquals("I Found Something", text(v, R.id.title_text_view));
        click(v.findViewById(R.id.button_go_to_north_station));
        idle();
        FoundMapFragment map = (FoundMapFragment) page(app);
        View m = map.getView();
        assertEquals(Arrays.asList("North Station", "North Station", "135 Causeway Street at Canal Street", "Boston, MA 02114",
                "7:00 AM - 6:00 PM"), Arrays.asList(text(m, R.id.title_text_view), text(m, R.id.textview_station_name),
                text(m, R.id.textview_station_street), text(m, R.id.textview_station_state), text(m, R.id.textview_station_hours)));

        ImageView image = m.findViewById(R.id.image_map);
        assertNotNull(image.getDrawable());
        RectF fitted = bounds(image);
        // The fitted map must lie within the view; the extra pixel allows for rounding.
        assertTrue(fitted.width() <= image.getWidth() + 1 && fitted.height() <= image.getHeight() + 1);
        float cx = image.getWidth() / 2f;
        float cy = image.getHeight() / 2f;
        // A pinch: two fingers start 100 px on each side of the centre and move 10 px outward per
        // step for 10 steps, to 200 px. The distance between them doubles, so the zoom is checked
        // to lie between 1.5 and 2.05 times the fitted width.
        touch(image, MotionEvent.ACTION_DOWN, cx - 100, cy - 100);
        // The pointer index shift marks index 1, the second finger, as the one going down.
        touch(image, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 100, cy - 100, cx + 100, cy + 100);
        for (int i = 1; i <= 10; i++) {
            touch(image, MotionEvent.ACTION_MOVE, cx - 100 - 10 * i, cy - 100 - 10 * i, cx + 100 + 10 * i, cy + 100 + 10 * i);
        }
        touch(image, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 200, cy - 200, cx + 200, cy + 200);
        touch(image, MotionEvent.ACTION_UP, cx - 200, cy - 200);
        RectF zoomed = bounds(image);
        assertTrue(zoomed.width() > 1.5f * fitted.width() && zoomed.width() < 2.05f * fitted.width());

        // A drag moves the zoomed map, never past its edges.
        touch(image, MotionEvent.ACTION_DOWN, cx, cy);
        touch(image, MotionEvent.ACTION_MOVE, cx + 40, cy);
        // A 40 px drag moves the map's left edge by 40 px, within half a pixel.
        assertEquals(zoomed.left + 40, bounds(image).left, 0.5f);
        // A 4000 px drag would pull the map far to the right, but the left edge stops at the
        // view's left edge, 0.
        touch(image, MotionEvent.ACTION_MOVE, cx + 4000, cy);
        touch(image, MotionEvent.ACTION_UP, cx + 4000, cy);
        assertEquals(0f, bounds(image).left, 0.5f);

        click(m.findViewById(R.id.back_text_view));
        idle();
        assertTrue(page(app) instanceof FoundSomethingFragment);
    }

    @Test
    public void sendCustomerRequestListsStatusRecordIdThenRowId() throws Exception {
        Map<String, String> fields = new HashMap<>();
        fields.put("u_email", "x@example.com");
        // On success the result lists the status, the record's target sys_id and the row's sys_id,
        // in that order.
        List<String> result = WebUtils.sendCustomerRequest(fields, WebUtils.lostAndFoundUrl);
        ServiceDeskStub.Received record = ServiceDeskStub.received("u_imp_alm_lostandfound_request").get(0);
        assertEquals(Arrays.asList("success", record.targetSysId, record.sysId), result);

        StubServer server = TestSupport.stubServer();
        server.route("/servicedesk", exchange -> {
            // The stub reads the request body before it answers.
            StubServer.body(exchange);
            StubServer.sendJson(exchange, 200, "{\"records\":[{\"__status\":\"error\",\"sys_id\":\"row1\"}]}");
        });
        try {
            // An answer holding only __status and sys_id gives just those two, ["error", "row1"],
            // with no target id between them.
            assertEquals(Arrays.asList("error", "row1"), WebUtils.sendCustomerRequest(fields, WebUtils.feedbackUrl));
        } finally {
            ServiceDeskStub.install(server);
        }
    }

    @Test
    public void mediaUtilsSamplesByPowersOfTwoAndTurnsPicturesUpright() throws Exception {
        File dir = new File(System.getProperty("java.io.tmpdir"));
        File big = new File(dir, "media-big.jpg");
        writeJpeg(big, 800, 600, 0);
        // 800×600 asked for at least 100×100 is sampled by 4 to 200×150; a sample of 8 would give
        // 100×75, whose height falls below 100.
        Bitmap sampled = MediaUtils.decodeSampledBitmapFromResource(big.getPath(), 100, 100);
        assertEquals(200, sampled.getWidth());
        assertEquals(150, sampled.getHeight());
        File small = new File(dir, "media-small.jpg");
        writeJpeg(small, 150, 120, 0);
        // 150×120 is kept at full size, because halving it to 75×60 would fall below the requested
        // 100×100.
        assertEquals(150, MediaUtils.decodeSampledBitmapFromResource(small.getPath(), 100, 100).getWidth());

        File turned = new File(dir, "media-turned.jpg");
        writeJpeg(turned, 200, 100, ExifInterface.ORIENTATION_ROTATE_90);
        // The EXIF tag says the picture is turned 90°, so rotateBitmap turns the 200×100 bitmap
        // into a 100×200 one.
        Bitmap upright = MediaUtils.rotateBitmap(turned.getPath(), MediaUtils.decodeSampledBitmapFromResource(turned.getPath(), 200, 100));
        assertEquals(100, upright.getWidth());
        assertEquals(200, upright.getHeight());
        // The red left half of the stored picture is on top once turned clockwise.
        assertTrue(Color.red(upright.getPixel(50, 20)) > 200 && Color.blue(upright.getPixel(50, 180)) > 200);
        Bitmap plain = MediaUtils.decodeSampledBitmapFromResource(small.getPath(), 100, 100);
        // A picture with no orientation tag comes back as the same bitmap instance, not a copy.
        assertSame(plain, MediaUtils.rotateBitmap(small.getPath(), plain));

        Uri next = MediaUtils.getOutputMediaFileUri(MediaUtils.MEDIA_TYPE_IMAGE);
        // Output files are named IMG_ followed by an 8-digit date, an underscore and a 6-digit
        // time, with a .jpg extension, in a folder that exists; type 2 gets no Uri.
        assertTrue(next.getPath(), next.getLastPathSegment().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        assertTrue(new File(next.getPath()).getParentFile().isDirectory());
        assertNull(MediaUtils.getOutputMediaFileUri(2));
    }

    /** The README's start: splash, safety screen (tapped), page manager. */
    static PageManagerActivity startApp() {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        SafetyScreenActivity safety = follow(SafetyScreenActivity.class);
        TestSupport.tap(safety.findViewById(R.id.activity_layout));
        PageManagerActivity app = follow(PageManagerActivity.class);
        idle();
        return app;
    }

    /** From the My Ride set-up page: tap to the schedule search, its menu button, then the entry. */
    static Fragment openMenuEntry(PageManagerActivity app, int position) {
        // The My Ride set-up page has no menu button, so tapping its container first moves to the
        // schedule search page, which has one.
        if (page(app).getView().findViewById(R.id.menu_button) == null) {
            click(page(app).getView().findViewById(R.id.tap_container));
        }
        click(page(app).getView().findViewById(R.id.menu_button));
        ListView menu = page(app).getView().findViewById(R.id.menu_list);
        // performItemClick is given the adapter's view and id for the position, as a real tap on
        // the list would pass them.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, menu.getAdapter().getItemId(position));
        idle();
        return page(app);
    }

    static void click(View view) {
        // performClick returns false when the view has no click listener, so a button that is not
        // wired up fails here.
        assertTrue(view.performClick());
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void fill(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static List<String> items(Spinner spinner) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            list.add(spinner.getItemAtPosition(i).toString());
        }
        return list;
    }

    static void pickDate(View form, int year, int month, int day) {
        // Tapping the date field opens a DatePickerDialog; the helper sets the date on it and
        // confirms with the positive button.
        click(form.findViewById(R.id.textfield_date));
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    static void pickTime(View form, int hour, int minute) {
        click(form.findViewById(R.id.textfield_time));
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** A JPEG whose left half is red and right half blue, with the EXIF orientation if not 0. */
    static byte[] writeJpeg(File file, int width, int height, int orientation) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The whole bitmap is painted blue first, and then the left half (x below width / 2) is
        // painted red.
        bitmap.eraseColor(Color.BLUE);
        for (int x = 0; x < width / 2; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, Color.RED);
            }
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The orientation tag is added after compressing, because compress writes no EXIF
        // orientation. The bytes are read back from the file so that callers can compare them with
        // an uploaded payload.
        if (orientation != 0) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
        return Files.readAllBytes(file.toPath());
    }

    private static RectF bounds(ImageView image) {
        // Maps the drawable's own size through the view's image matrix, which gives where the map
        // is drawn inside the view.
        RectF r = new RectF(0, 0, image.getDrawable().getIntrinsicWidth(), image.getDrawable().getIntrinsicHeight());
        new Matrix(image.getImageMatrix()).mapRect(r);
        return r;
    }

    /** Sends a touch event with one pointer per (x, y) pair. */
    private static void touch(View view, int action, float... xy) {
        // Each (x, y) pair becomes one finger with id equal to its index, so three floats give one
        // pointer and the last value is dropped.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0x1002, 0);
        view.dispatchTouchEvent(event);
        // After dispatching, the event goes back to MotionEvent's pool, and idle then runs
        // whatever the touch posted.
        event.recycle();
        idle();
    }

    /**
     * The device's media store as the app meets it: file pictures get a content Uri (the scan the
     * platform does for a camera's file output), a content Uri answers its file path, and opens
     * that file.
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Shared by every instance of the provider: the path at index i has the content Uri id i +
         * 1.
         */
        static final List<String> paths = new ArrayList<>();

        static Uri add(String path) {
            paths.add(path);
            // The id is the list size after adding, so the first path gets .../media/1.
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, paths.size());
        }

        static String path(Uri uri) {
            // The reverse of add: id 1 reads the path at index 0. An unknown id throws rather than
            // returning null.
            return paths.get((int) ContentUris.parseId(uri) - 1);
        }

        @Override public boolean onCreate() { paths.clear(); return true; }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Registers the path passed as arg or, when arg is null, the path of the Uri in the
            // extras' EXTRA_STREAM, and returns the new content Uri under EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, add(arg != null ? arg : ((Uri) extras.getParcelable(Intent.EXTRA_STREAM)).getPath()));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Every query gets a single row holding the file path, whatever the projection asks
            // for, so callers must project exactly one column.
            cursor.addRow(new Object[]{path(uri)});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the file behind the Uri's path in the mode the caller asked for, so reads and
            // writes through the resolver land on that file.
            return ParcelFileDescriptor.open(new File(path(uri)), ParcelFileDescriptor.parseMode(mode));
        }

        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
