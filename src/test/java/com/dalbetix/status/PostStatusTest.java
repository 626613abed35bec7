/*
 * Drives AddStatusActivity end to end under Robolectric: each test fills the form, taps post, and
 * checks either the snackbar refusal or, for an accepted post, the done dialog and then the new
 * status reaching the SQLite cache. The helpers form one chain: start builds the screen and lets
 * it settle, fixedCategory supplies category extras so the spinner is not needed, loggedIn stores
 * a login id in shared preferences, post types text and clicks, continueAfterDone closes the done
 * dialog, and assertServed confirms the round trip through StatusActivity. Login, image picking
 * through the cropper, YouTube thumbnail lookup, shared intents and the one-time guided tour are
 * each covered.
 */
package com.dalbetix.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.dalbetix.status.Activity.Main.AddStatusActivity;
import com.dalbetix.status.Activity.Main.DrawerActivity;
import com.dalbetix.status.Activity.Main.LoginDialogActivity;
import com.dalbetix.status.Activity.Main.StatusActivity;
import com.dalbetix.status.Database.SQLiteDatabaseHandler;
import com.dalbetix.status.Database.SharedPreferencesDatabase;
import com.dalbetix.status.Items.CategoryItem;
import com.dalbetix.status.Items.StatusItem;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.Predicate;

/** Posts go to category 3, which the other tests don't count. */
public class PostStatusTest extends AppTestBase {

    /**
     * Every test opens the add screen through here, so setup has run the full create, start and
     * resume cycle and the idle has let delayed layout work finish before any view is read or
     * clicked.
     */
    private AddStatusActivity start(Intent intent) {
        AddStatusActivity activity = Robolectric.buildActivity(AddStatusActivity.class, intent).setup().get();
        idle(1000); // lays the screen out, so the spinner selects "Select"
        return activity;
    }

    /**
     * These extras open the screen for a fixed category. Type "0" is used here for text and
     * YouTube posts, and type "1" for the picked-image post and the tour.
     */
    private Intent fixedCategory(String status_type) {
        return new Intent(context, AddStatusActivity.class).putExtra("category_id", "3")
                .putExtra("category_name", "Motivation").putExtra("status_type", status_type);
    }

    /**
     * Only the login id is written. The text-post test still expects the author's name on the
     * served item, so that name comes from what StatusActivity fetches for id 1, not from
     * preferences.
     */
    private void loggedIn() {
        new SharedPreferencesDatabase(context).addData(Config.LOGIN_ID, "1");
    }

    /**
     * An empty string leaves the picked image or the YouTube link as the only content of the post.
     */
    private void post(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.et_text_add_status)).setText(text);
        activity.findViewById(R.id.btn_add_status).performClick();
    }

    /**
     * Success shows a dialog, not a new activity. The test waits until the latest dialog is
     * showing, taps its continue view, and expects the add screen to be finishing after that tap.
     */
    private void continueAfterDone(final Activity activity) throws Exception {
        waitFor("done dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_continune_login_done_dialog).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Waits until StatusActivity, opening category 3 of a type, fetches and caches a wanted status. */
    private void assertServed(final String status_type, final Predicate<StatusItem> wanted) throws Exception {
        // Building and setting up StatusActivity is what starts the fetch. The controller is not
        // kept because only the effect on the database is checked.
        Robolectric.buildActivity(StatusActivity.class, new Intent(context, StatusActivity.class).putExtra("category_id", "3")
                .putExtra("category_name", "Motivation").putExtra("status_type", status_type)).setup();
        final SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(context);
        // The check reads the cache, not the list, so it does not depend on row order or paging.
        // The first two arguments filter by type and category 3.
        waitFor("served status", () -> db.getAllStatus(status_type, "3", "", "", "").stream().anyMatch(wanted));
    }

    /**
     * Files.copy throws FileAlreadyExistsException if picked.png already exists in the cache, so
     * each test can call this at most once.
     */
    private File pictureFile() throws Exception {
        File picture = new File(context.getCacheDir(), "picked.png");
        Files.copy(Paths.get("stubs/server/files/dp2.png"), picture.toPath());
        return picture;
    }

    @Test
    public void loginStoresUserAndWrongPasswordShowsMessage() throws Exception {
        final LoginDialogActivity login = Robolectric.buildActivity(LoginDialogActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_email_login)).setText("asha@example.com");
        login.findViewById(R.id.btn_login).performClick();
        // With only the email filled, the refusal is set at once, with no wait, so it happens
        // before any request is sent.
        assertEquals("Please enter email and password", snackbarText(login));

        ((EditText) login.findViewById(R.id.et_password_login)).setText("wrong");
        login.findViewById(R.id.btn_login).performClick();
        // A wrong password needs the server's answer, so the message arrives later and has to be
        // awaited.
        waitFor("message", () -> "Wrong email or password".equals(snackbarText(login)));

        ((EditText) login.findViewById(R.id.et_password_login)).setText("asha123");
        login.findViewById(R.id.btn_login).performClick();
        waitFor("login", login::isFinishing);
        // After a successful login, preferences hold the values the server returned for this
        // account. LOGIN_BY "0" is the value this email form records.
        SharedPreferencesDatabase sp = new SharedPreferencesDatabase(context);
        assertEquals("1", sp.getData(Config.LOGIN_ID));
        assertEquals("Asha Verma", sp.getData(Config.LOGIN_NAME));
        assertEquals("files/user1.png", sp.getData(Config.LOGIN_IMG));
        assertEquals("0", sp.getData(Config.LOGIN_BY));
        assertEquals(Config.LOGIN_DONE, sp.getData(Config.LOGIN_STATUS));
    }

    @Test
    public void loggedOutPostAsksToLogIn() {
        AddStatusActivity activity = start(fixedCategory("0"));
        // No login id is stored, so posting shows a support-library AlertDialog instead of
        // sending. Its positive button is what leads to LoginDialogActivity.
        post(activity, "Hello");
        idle(100);
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(android.support.v7.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(LoginDialogActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void emptyPostIsRefused() {
        loggedIn();
        AddStatusActivity activity = start(fixedCategory("0"));
        // Whitespace counts as empty, so two spaces with no image get the same refusal as no text.
        post(activity, "  ");
        assertEquals("Please enter or Add Image", snackbarText(activity));
    }

    @Test
    public void textStatusIsPostedAndServedBack() throws Exception {
        loggedIn();
        AddStatusActivity activity = start(fixedCategory("0"));
        post(activity, "Keep going");
        continueAfterDone(activity);
        // The served item must carry both the text and the name of user 1. This shows the post was
        // saved against the stored login id.
        assertServed("0", item -> item.getStatus_txt().equals("Keep going") && item.getProfile_name().equals("Asha Verma"));
    }

    @Test
    public void pickedImageIsPostedInPickedCategory() throws Exception {
        loggedIn();
        SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(context);
        // Two categories are cached before the drawer opens, so the add screen's spinner has
        // entries. With "Select" first, Love is position 1 and Motivation, category 3, is position
        // 2.
        db.addCategory(new CategoryItem("1", "", "", "Love", ""));
        db.addCategory(new CategoryItem("3", "", "", "Motivation", ""));
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        // The drawer's button starts the add screen without a fixed category, so the spinner
        // decides where the post goes.
        drawer.findViewById(R.id.fab_drawer).performClick();
        AddStatusActivity activity = start(nextStarted());

        // Tapping the pick area starts the cropper for a result. The test plays both legs itself:
        // it answers the cropper's gallery request with the copied PNG, then feeds the cropper's
        // result back to the add screen.
        activity.findViewById(R.id.ll_pick_add_status).performClick();
        Intent cropIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), cropIntent.getComponent().getClassName());
        Activity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        Intent picker = shadowOf(crop).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(crop).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pictureFile())));
        // The cropper finishes once it has a picture, which makes its result code and result
        // intent available to pass on.
        assertTrue(crop.isFinishing());
        shadowOf(activity).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // The cancel icon becomes visible only once the cropped image has been accepted into the
        // form.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_cancel_add_status).getVisibility());
        idle(1000);

        post(activity, "");
        // An image alone is enough content, but with the spinner still on "Select" the post is
        // refused before any upload.
        assertEquals("Please select Category", snackbarText(activity));
        ((Spinner) activity.findViewById(R.id.spinner_add_status)).setSelection(2);
        // After the idle lets the spinner choice take effect, the same empty-text post goes
        // through.
        idle(100);
        post(activity, "");
        continueAfterDone(activity);

        // The uploaded file's path on the server contains its uploads folder. Category 3 shows
        // that the spinner choice, not an intent extra, decided the category.
        assertServed("1", item -> item.getStatus_img().contains("/uploads/") && item.getCategory_id().equals("3"));
    }

    @Test
    public void youtubeLinkIsPostedOnceItsThumbnailIsFound() throws Exception {
        loggedIn();
        // This first screen runs before Picasso has a handler for the thumbnail host, so the
        // lookup fails and the link is called invalid.
        final AddStatusActivity offline = start(fixedCategory("0"));
        ((EditText) offline.findViewById(R.id.et_youtube_url_add_status)).setText("https://youtu.be/abcDEF12345");
        // The click is inside the condition so that it is repeated. The refusal only shows once
        // the failed lookup has finished, which happens after the first click.
        waitFor("thumbnail lookup", () -> {
            offline.findViewById(R.id.btn_add_status).performClick();
            return "Please enter valid youtube url".equals(snackbarText(offline));
        });

        // img.youtube.com can't be reached here: a stand-in answers for that host in this test.
        installManifestProviders();
        // A new Picasso singleton with a custom RequestHandler claims every request for the
        // thumbnail host. It answers with a 4x4 bitmap marked as loaded from the network, so no
        // connection is made.
        Picasso.setSingletonInstance(new Picasso.Builder(context).addRequestHandler(new RequestHandler() {
            @Override
            public boolean canHandleRequest(Request data) {
                return "img.youtube.com".equals(data.uri.getHost());
            }

            @Override
            public Result load(Request request, int networkPolicy) {
                return new Result(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), Picasso.LoadedFrom.NETWORK);
            }
        }).build());
        // A fresh screen is started so that it loads thumbnails through the new Picasso instance.
        AddStatusActivity activity = start(fixedCategory("0"));
        ((EditText) activity.findViewById(R.id.et_youtube_url_add_status)).setText("https://youtu.be/abcDEF12345");
        final ImageView thumbnail = activity.findViewById(R.id.iv_add_status);
        // The thumbnail view turns visible once the image for the typed link has loaded.
        waitFor("thumbnail", () -> thumbnail.getVisibility() == View.VISIBLE);
        ((EditText) activity.findViewById(R.id.et_youtube_url_add_status)).setText("https://youtu.be/");
        // A link with no video id is refused even though the thumbnail from the earlier link is
        // still on screen.
        post(activity, "");
        assertEquals("Please enter valid youtube url", snackbarText(activity));

        ((EditText) activity.findViewById(R.id.et_youtube_url_add_status)).setText("https://youtu.be/abcDEF12345");
        final View loading = activity.findViewById(R.id.pb_iv_add_status);
        // Retyping the full link starts the lookup again. Waiting for the progress bar to be gone
        // makes sure the thumbnail is found before posting.
        waitFor("thumbnail again", () -> loading.getVisibility() == View.GONE);
        post(activity, "");
        continueAfterDone(activity);
        // The YouTube link itself is stored as the status image, not a thumbnail address.
        assertServed("0", item -> item.getStatus_img().equals("https://youtu.be/abcDEF12345"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // ImageView.setImageURI decodes through ImageDecoder
    public void sharedTextAndImageFillTheForm() throws Exception {
        AddStatusActivity text = start(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Shared words"));
        assertEquals("Shared words", ((EditText) text.findViewById(R.id.et_text_add_status)).getText().toString());

        // Shared plain text that is a YouTube link goes into the link field instead of the text
        // field.
        AddStatusActivity link = start(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://www.youtube.com/watch?v=dQw4w9WgXcQ"));
        assertEquals("https://www.youtube.com/watch?v=dQw4w9WgXcQ",
                ((EditText) link.findViewById(R.id.et_youtube_url_add_status)).getText().toString());

        // A shared image is shown in the preview and also written to a hidden temp file under KDS
        // on external storage. The screen must stay open rather than finish.
        AddStatusActivity image = start(new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pictureFile())));
        assertTrue(!image.isFinishing());
        assertNotNull(((ImageView) image.findViewById(R.id.iv_add_status)).getDrawable());
        assertTrue(new File(Environment.getExternalStorageDirectory().getPath() + "/KDS/.temp.png").length() > 0);
    }

    @Test
    public void guidedTourRunsOnce() throws Exception {
        SharedPreferencesDatabase sp = new SharedPreferencesDatabase(context);
        // "1" lets the tour run. Once it completes, the value is set to "2", and the second start
        // below shows no tour.
        sp.addData(Config.TARGET_VIEW, "1");
        final AddStatusActivity activity = start(fixedCategory("1"));
        // The tour has three steps, each a TapTargetView added to the decor view. Each step is
        // dismissed, and the loop waits until it is detached before searching again, so the same
        // view is not found twice.
        for (int i = 0; i < 3; i++) {
            waitFor("tour step " + (i + 1), () -> tourOf(activity) != null);
            final TapTargetView tour = tourOf(activity);
            tour.dismiss(true);
            waitFor("step dismissed", () -> tour.getParent() == null);
        }
        assertEquals("2", sp.getData(Config.TARGET_VIEW));
        AddStatusActivity again = start(fixedCategory("1"));
        // The extra idle gives a tour time to appear if it were going to, so the null check below
        // means something.
        idle(1000);
        assertNull(tourOf(again));
    }

    /**
     * Scans the decor view's direct children from last to first, so the most recently added
     * TapTargetView is returned. It returns null when none is attached.
     */
    private static TapTargetView tourOf(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = decor.getChildCount() - 1; i >= 0; i--) {
            if (decor.getChildAt(i) instanceof TapTargetView) return (TapTargetView) decor.getChildAt(i);
        }
        return null;
    }
}
