/*
 * Drives the feedback screen under Robolectric, from the profile row that opens it through address
 * checks, picture picking and a send whose upload fails. The profileRow, waitFor, lastToast and
 * showedToast helpers are public static so other tests can reuse them; ImageViewerTest imports
 * waitFor and lastToast. The test depends on state held outside the screen: the current user in
 * MyApplication, which decides the prefilled address, and the log directory from Constant, which
 * the send reads. Toast text is read both from the message view some toasts carry and from
 * ShadowToast.
 */
package com.teltenex.gardepro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.teltenex.gardepro.R;
import com.teltenex.gardepro.application.MyApplication;
import com.teltenex.gardepro.host.HostStandIns;
import com.teltenex.gardepro.model.User;
import com.teltenex.gardepro.util.Constant;
import com.zhihu.matisse.ui.PickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackTest {

    /** Opens the profile screen as the guest the start leaves, taps a row and returns the screen it starts. */
    public static Intent profileRow(int rowId) {
        HostStandIns.start();
        User guest = new User();
        guest.setId(999999999L);
        MyApplication.getInstance().saveCurrentUser(guest);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(rowId).performClick();
        // Returns null when the tap starts no screen.
        return shadowOf(profile).getNextStartedActivity();
    }

    /**
     * Polls the condition and advances the main looper by 50 ms of virtual time each round. It
     * fails with "timed out" once ten seconds of wall-clock time pass, and a condition that is
     * already true returns at once without idling.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    private static Uri picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Each call writes a 40×30 PNG into the cache directory, replacing any file of the same
        // name, and returns its file Uri.
        return Uri.fromFile(file);
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Text of a toast, also of ToastUtils' ones, which carry it in a view of their own. */
    private static String text(Toast toast) {
        // A toast without a view yields null, so callers fall back to ShadowToast's own text.
        View view = toast.getView();
        return view == null ? null : ((TextView) view.findViewById(android.R.id.message)).getText().toString();
    }

    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Uses the latest toast's view text and falls back to ShadowToast when there is no toast
        // or no such view.
        return toast == null || text(toast) == null ? ShadowToast.getTextOfLatestToast() : text(toast);
    }

    public static boolean showedToast(String text) {
        // Scans every toast shown so far, so a message that a later toast replaced still counts;
        // plain toasts are matched by ShadowToast afterwards.
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (text.equals(text(toast))) {
                return true;
            }
        }
        return ShadowToast.showedToast(text);
    }

    @Test
    public void validatesThenZipsAndEndsInTheUploadFailure() throws Exception {
        Intent open = profileRow(R.id.ll_feedback);
        // This user must be saved after profileRow, which stores its guest as the current user; in
        // the other order the screen would see the guest and have no address to prefill.
        User user = new User();
        user.setId(42);
        user.setEmail("hunter@trail.example");
        MyApplication.getInstance().saveCurrentUser(user);
        // mkdirs makes sure the directory exists, so writing the log file cannot fail on a missing
        // parent.
        new File(Constant.getLogDir()).mkdirs();
        File log = new File(Constant.getLogDir(), "LOG-test-0.log");
        Files.writeString(log.toPath(), "a line of log\n");

        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, open).setup().get();
        EditText email = feedback.findViewById(R.id.et_email);
        assertEquals("hunter@trail.example", email.getText().toString());
        View send = feedback.findViewById(R.id.sendfeedback);

        // With both the address and the description wrong, the address error is the one shown.
        email.setText("not an e-mail");
        send.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(text(R.string.correctemail), lastToast());

        email.setText("last@trail.example");
        send.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(text(R.string.fillindesc), lastToast());
        // the address given last is the one offered next time
        assertEquals("last@trail.example",
                Robolectric.buildActivity(FeedbackActivity.class, open).setup().get()
                        .<EditText>findViewById(R.id.et_email).getText().toString());

        // pictures: the picker's answer is previewed, cleared, then picked again
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        feedback.findViewById(R.id.ll_addimages).performClick();
        Intent pick = shadowOf(feedback).getNextStartedActivityForResult().intent;
        assertEquals(PickerActivity.class.getName(), pick.getComponent().getClassName());
        // The picker allows three pictures, one for each preview slot from iv1 to iv3.
        assertEquals(3, pick.getIntExtra(PickerActivity.EXTRA_MAX_SELECTABLE, 0));
        ArrayList<Uri> chosen = new ArrayList<>();
        chosen.add(picture("a.png"));
        chosen.add(picture("b.png"));
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(PickerActivity.EXTRA_RESULT, new ArrayList<>(chosen)));
        // Two pictures fill iv1 and iv2 and hide both iv3 and the add button.
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.iv2).getVisibility());
        assertEquals(View.GONE, feedback.findViewById(R.id.iv3).getVisibility());
        assertEquals(View.GONE, feedback.findViewById(R.id.ll_addimages).getVisibility());
        feedback.findViewById(R.id.btn_clear_pics_selected).performClick();
        assertEquals(View.GONE, feedback.findViewById(R.id.ll_images).getVisibility());
        assertEquals(View.GONE, feedback.findViewById(R.id.iv1).getVisibility());
        // Picking again restores the two pictures for the send below.
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(PickerActivity.EXTRA_RESULT, chosen));

        // with pictures and no text the send asks first, then zips (a failed zip would end in "feedbackerror")
        // and tries S3, whose keys nothing decodes
        send.performClick();
        android.app.AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(confirm);
        assertEquals("Send your feedback with the app's logs?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Two toasts appear. Only the final "failed" one is the latest, so the earlier attachment
        // failure is checked with showedToast.
        waitFor(() -> text(R.string.failed).equals(lastToast()));
        waitFor(() -> feedback.findViewById(R.id.ll_images).getVisibility() == View.GONE);
        assertTrue(showedToast(text(R.string.uploadattachfailed)));
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.ll_addimages).getVisibility());
        assertFalse(feedback.isFinishing());

        // the log stays, the archive and the compressed pictures are gone, nothing reached S3 or the cloud
        assertTrue(log.exists());
        // Any leftover file without the .log ending fails here, and the assertion message names
        // it.
        for (String left : new File(Constant.getLogDir()).list()) {
            assertTrue(left, left.endsWith(".log"));
        }
        for (String request : HostStandIns.get().requests) {
            assertFalse(request, request.contains("amazonaws") || request.contains("feedback"));
        }

        // the pictures went with that try: with no text there is nothing left to send
        send.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(text(R.string.fillindesc), lastToast());
    }
}
